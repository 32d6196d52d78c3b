/*
 * Builds the SDK's endpoint URLs and local page URLs. getBaseUrl uses the base URL from
 * YQConstant.initParams when one is set and non-empty, and otherwise a built-in host chosen by
 * YQConstant.isOnline. The endpoint getters append fixed paths to that base.
 */
package com.yq.sdk.common.manager;

import android.text.TextUtils;

import com.yq.sdk.common.constant.YQConstant;

import java.io.File;

public class UrlManager {

    public static String getBaseUrl() {

        String baseUrl = "";
        if (YQConstant.initParams!=null && !TextUtils.isEmpty(YQConstant.initParams.getBaseUrl())){
            baseUrl = YQConstant.initParams.getBaseUrl();
        }else {
            if (YQConstant.isOnline) {
                baseUrl = "https://uc.test.sdk-host.example/";
            } else {
                baseUrl = "https://uc.test.sdk-host.example/";
            }
        }

        return baseUrl;
    }

    //进入应用统计接口
    public static String getEnterAppUrl(){
        // Paths are appended with no separator, so a configured base URL must end in "/".
        return getBaseUrl()+"Operation/enterApp";
    }

    //获取当前h5版本信息接口
    public static String getCheckH5UpdateUrl(){
        return getBaseUrl()+"Operation/config";
    }

    //获取各功能开关接口
    public static String getFunctionSwitchUrl(){
        return getBaseUrl()+"Operation/sdkSwitch";
    }

    //一级界面地址
    public static  String getOnelevelUrl(String pageName){
        // Points at pageName inside the unpacked DIST_NAME folder under DIST_PATH, loaded as a
        // local file. getTwolevelUrl adds an html subfolder to the same path.
        return "file:///" + YQConstant.DIST_PATH + File.separator + YQConstant.DIST_NAME + File.separator  + pageName;
    }

    //二级级界面地址
    public static  String getTwolevelUrl(String pageName){
        return "file:///" + YQConstant.DIST_PATH + File.separator + YQConstant.DIST_NAME + File.separator+ "html" + File.separator  + pageName ;
    }

}
