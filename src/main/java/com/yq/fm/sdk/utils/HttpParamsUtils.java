/*
 * Fills request parameter maps in place. One method adds the SDK version under yqfm_version; the
 * other adds appId, channelId and logicChannelId from DevelopInfoUtils and YQFMSDK. Keys already
 * present are kept, so values set by the caller win.
 */
package com.yq.fm.sdk.utils;

import com.yq.fm.sdk.YQFMSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * 相关工具类： Http相关请求工具类
 * Package：com.yq.fm.sdk.utils
 */
public class HttpParamsUtils {

    /**
     * 获取SDK的版本
     * @param params
     */
    public static void getSDKVersionParms(Map<String, String> params) {
        // 参数为空，校验失败
        if (params == null) {
            LogUtils.e("getSDKVersionParms", "params is null");
        }
        // 参数已经有了sdk的版本字段，不再添加
        else if (params.containsKey("yqfm_version")) {
            LogUtils.e("getSDKVersionParms", "参数已经有yqfm_version了");
        }
        else {
            // Reached only when the map exists and lacks the key, so an existing version is never
            // overwritten.
            params.put("yqfm_version", DevelopInfoUtils.getInstance().getSDKVersion());
        }
    }

    /**
     * 获取默认的接口请求参数的数据
     * @param mapDatas
     */
    public static void getCommonParamDatas(Map<String, String> mapDatas) {

        if (mapDatas == null) {
            mapDatas = new HashMap<>();
        }
        if (mapDatas.containsKey("appId") == false) {
            // Ints become strings by concatenation with an empty string; with no configuration
            // loaded, appId is put as 0.
            mapDatas.put("appId", "" + DevelopInfoUtils.getInstance().getAppID());
        }
        if (mapDatas.containsKey("channelId") == false) {
            mapDatas.put("channelId", "" + DevelopInfoUtils.getInstance().getCurrChannel());
        }
        if ( mapDatas.containsKey("logicChannelId") == false ) {
            mapDatas.put("logicChannelId", "" + YQFMSDK.getInstance().getLogicChannel());
        }
    }

}
