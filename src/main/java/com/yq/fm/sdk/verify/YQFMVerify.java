/*
 * Sends the channel login result to the server for verification and turns the JSON reply into a
 * UToken delivered through YQFMSDK.onAuthResult. auth builds a parameter map of common fields,
 * device and version data, signs it with an MD5 of the map, and posts it on the AsyncTask thread
 * pool. The reply is parsed and handed back on the main thread. An exception while building the
 * request, or an empty, non-zero or unparseable reply, is reported as an empty UToken rather than
 * thrown. A successful reply also feeds register/login and retention analytics before the token is
 * built.
 */
package com.yq.fm.sdk.verify;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.bean.UToken;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.plugin.manager.YQFMAnalyticsManager;
import com.yq.fm.sdk.utils.DevelopInfoUtils;
import com.yq.fm.sdk.utils.HttpParamsUtils;
import com.yq.fm.sdk.utils.JsonUtils;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.PhoneUtils;
import com.yq.fm.sdk.utils.ReqResult;
import com.yq.fm.sdk.utils.RequestParams;
import com.yq.fm.sdk.utils.RequestTask;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YQFMVerify {

    /**
     * Sent as the "type" field of each auth request.
     */
    private static final String DEFAULT_AUTH_VERIFY_TYPE = "2";  //认证验证类型

    /**
     * Returns at once once the task is queued; the outcome arrives later through
     * YQFMSDK.onAuthResult. The SDK result is URL-encoded as UTF-8 before it enters the map.
     */
    public static void auth(String sdkResult) {  //渠道认证，并获取UID
        try {
            String extension = URLEncoder.encode(sdkResult, "UTF-8");
            Map<String, String> params = new HashMap<>();
            HttpParamsUtils.getCommonParamDatas(params);
            params.put("subID", "" + YQFMSDK.getInstance().getSubId());
            params.put("extension", extension);  //渠道登录结果
            params.put("sdkVersionCode", DevelopInfoUtils.getInstance().getSDKVersionCode());
            params.put("sdkVersionName", DevelopInfoUtils.getInstance().getSDKVersionName());
            // Unix time in whole seconds; for example 1700000000123 ms becomes "1700000000".
            params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("imei", PhoneUtils.getPhoneIMEI(YQFMSDK.getInstance().getContext()));
            params.put("mac", PhoneUtils.getPhoneMAC(YQFMSDK.getInstance().getContext()));
            params.put("type", DEFAULT_AUTH_VERIFY_TYPE);  //认证验证类型
            params.put("versionCode", "" + YQFMSDK.getInstance().getVersionCode());
            //在签名之前添加
            HttpParamsUtils.getSDKVersionParms(params);  //添加sdkVersionInfo
            // The signature is computed after every other field, including the sdkVersionInfo
            // fields, is in the map. A field added after this line would not be covered by it, and
            // sign itself is added only afterwards.
            final String sign = JsonUtils.reqDataMD5(params);
            params.put("sign", sign);

            LogUtils.d("Login auth verify request params is :", params.toString(),"url:" + YQFMSDK.getInstance().getURL(YQFMConstants.KEY_AUTH_URL));

            RequestParams requestParams = new RequestParams(params, YQFMSDK.getInstance().getURL(YQFMConstants.KEY_AUTH_URL));
            RequestTask requestTask = new RequestTask(YQFMSDK.getInstance().getContext(), new ReqResult() {  //默认传递context
                @Override
                public void requestResult(final String result) {
                    LogUtils.d("auth verify result:" + result);
                    // The parse and the onAuthResult call are posted to the main thread rather
                    // than run on the thread that delivered the network result.
                    YQFMSDK.getInstance().runOnMainThread(new Runnable() {   //切换到主线程
                        @Override
                        public void run() {
                            YQFMSDK.getInstance().onAuthResult(parseAuthResult(result));
                        }
                    });
                }
            });
            // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
            // queueing behind them on the default serial executor.
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParams);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure before the request is sent reports an empty UToken synchronously, on the
            // calling thread.
            YQFMSDK.getInstance().onAuthResult(new UToken());
        }
    }


    /**
     * Expects {"code":0,"data":{...}}. Each data field is optional and falls back to 0, false or
     * "". For example, interval 30 gives closeTime 30000 ms, and a first registration is
     * recognised only when isRegister is exactly the string "1".
     */
    private static UToken parseAuthResult(final String result){
        UToken token = null;
        if (result != null && !TextUtils.isEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                int state = resultObject.getInt("code");
                // Any non-zero code is a failure and yields an empty token without touching
                // analytics.
                if (state != 0) {
                    LogUtils.e("YQFMSDK", "auth failed. the state is " + state);
                    token = new UToken();
                } else {  //code为0则是请求成功
                    // getJSONObject throws when data is missing or is not an object, which lands
                    // in the JSONException branch.
                    JSONObject data = resultObject.getJSONObject("data");
                    int uid = 0;
                    if(data.has("uid")){
                        uid = data.getInt("uid");
                    }
                    boolean isFirstRegister = false;
                    if(data.has("isRegister")){
                        String isRegister = data.getString("isRegister");
                        if(isRegister.equals("1")){  //是:1
                            isFirstRegister = true;
                        }
                    }
                    String uToken = "";
                    if(data.has("uToken")){
                        uToken = data.getString("uToken");
                    }
                    long closeTime = 0L;
                    if(data.has("interval")){  //游戏关闭时间间隔
                        int interval = data.getInt("interval");  //单位：秒
                        // The multiplication is done in long, so large second counts do not
                        // overflow int.
                        closeTime = interval * 1000L;
                    }
                    int keep = 0;
                    if(data.has("isKeep")){
                        keep = data.getInt("isKeep");
                    }
                    // Analytics is reached only on code 0, before the extension field is read and
                    // the token is built.
                    YQFMAnalyticsManager.getInstance().analyticsRegisterAndLogin(uid, uToken, isFirstRegister, closeTime);
                    YQFMAnalyticsManager.getInstance().retained(keep);
                    String extension = "";
                    if(data.has("extension")){
                        extension = data.getString("extension");
                    }
                    token = new UToken(uid, uToken, extension);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                token = new UToken();
            }
        } else {
            token = new UToken();
        }
        return token;
    }

}
