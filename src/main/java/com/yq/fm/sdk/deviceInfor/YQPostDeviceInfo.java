/*
 * Gathers device identifiers and hardware details, signs them and posts them once in the
 * background, only logging the reply. The map gets common parameters, device fields and SDK
 * version parameters before signing.
 */
package com.yq.fm.sdk.deviceInfor;

import android.content.Context;
import android.os.AsyncTask;

import com.yq.fm.sdk.utils.HttpParamsUtils;
import com.yq.fm.sdk.utils.JsonUtils;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.PhoneUtils;
import com.yq.fm.sdk.utils.ReqResult;
import com.yq.fm.sdk.utils.RequestParams;
import com.yq.fm.sdk.utils.RequestTask;
import com.yq.fm.sdk.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传设备信息
 */
public class YQPostDeviceInfo {

    private Context context;

    public YQPostDeviceInfo(Context context) {
        this.context = context;
    }

    public void postToService() {
        String imei = PhoneUtils.getPhoneIMEI(context);

        Map<String, String> params = new HashMap<String, String>();
        HttpParamsUtils.getCommonParamDatas(params);
        params.put("imei", imei);
        // Appending "" turns a null result into the text "null", so these fields are never null in
        // the map.
        params.put("imsi", PhoneUtils.getPhoneIMSI(context) + "");
        params.put("px", PhoneUtils.getPhoneResolution() + "");
        params.put("model", PhoneUtils.getPhoneModelType() + "");
        params.put("mac", PhoneUtils.getPhoneMAC(context) + "");
        params.put("factory", PhoneUtils.getPhoneBrand() + "");

        HttpParamsUtils.getSDKVersionParms(params);
       // Signed once every other field is in, so the sign covers them all; the sign itself is
       // added afterwards and is not part of its own input.
       String sign = JsonUtils.reqDataMD5(params);
        params.put("sign", sign);
        RequestParams requestParams = new RequestParams(params, UrlUtils.getPostDeviceInfoUrl());
        RequestTask requestTask = new RequestTask(new ReqResult() {
            @Override
            public void requestResult(String data) {
                LogUtils.d("上传的手机信息："+String.valueOf(params), "url:" + UrlUtils.getPostDeviceInfoUrl(), " The YQPostDeviceInfo result is " + data);
            }
        });
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks rather than
        // waiting in the default serial queue.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParams);

    }

}
