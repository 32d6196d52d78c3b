/*
 * Identity-verification handler that declares two supported method names, logs the start of
 * identify, and parses channel identity JSON only to log it. isIdentify and isAudlt return false.
 */
package com.yq.fm.sdk.yqmw;

import android.app.Activity;
import android.text.TextUtils;

import com.yq.fm.sdk.inter.IEventStringCallBack;
import com.yq.fm.sdk.inter.IIdentify;
import com.yq.fm.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YQFMIdentify implements IIdentify {

    /**
     * Filled once in the constructor; isSupportMethod checks names against it.
     */
    private List<String> identifyMethods;   //SDK所支持的实名方法集合

    public YQFMIdentify(Activity activity) {
        identifyMethods = new ArrayList<>();
        // Only these two names are reported as supported; realNameAuthentication is not in the
        // list.
        String[] methods = {"identify", "noticeChannelIdentifyInfo"};
        identifyMethods.addAll(Arrays.asList(methods));
    }

    @Override
    public void realNameAuthentication(IEventStringCallBack callback) {

    }

    @Override
    public void identify() {
        LogUtils.w("start YQ SDK identify");
        //todo 需要做自己的实名制逻辑
    }

    @Override
    public boolean isIdentify() {  //返回是否已经实名制  true:表示已经实名制   false:表示没有实名制
        return false;
    }

    @Override
    public boolean isAudlt() {     //返回是否是成年用户
        return false;
    }

    /**
     * Parses {"isRealName":bool,"isAdult":bool}, with absent keys defaulting to false. A
     * non-boolean value or malformed JSON throws JSONException, which is caught and printed. The
     * flags are only logged.
     */
    @Override
    public void noticeChannelIdentifyInfo(String identifyInfo) {
        //通知渠道实名制信息
        if(TextUtils.isEmpty(identifyInfo)){
            LogUtils.e("jsonData is empty");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(identifyInfo);
            boolean isRealName = false;
            if(jsonObject.has("isRealName")){
                isRealName = jsonObject.getBoolean("isRealName");  //是否实名
            }
            boolean isAdult = false;
            if(jsonObject.has("isAdult")){
                isAdult = jsonObject.getBoolean("isAdult");        //是否成年
            }
            LogUtils.w("noticeChannelIdentifyInfo", "isRealName(是否已经实名):" + isRealName,
            "isAdult(是否是成年)：" + isAdult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean isSupportMethod(String method) {
        // Exact, case-sensitive match; a null or empty list makes every name unsupported.
        return identifyMethods != null && identifyMethods.size() > 0 ? identifyMethods.contains(method) : false;
    }
}
