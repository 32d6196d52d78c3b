/*
 * Holds the identity-verification plugin and, after login, asks the server for the user's
 * real-name status. getIdentifyInfo() builds signed parameters from DevelopInfoUtils and the
 * UToken, sends them on AsyncTask's thread pool, and hands the reply to the main thread. There,
 * parseIdentifyInfo stores an IdentifyInfo in YQFMSDK and starts anti-addiction unless the user is
 * both verified and adult. Plugin calls are skipped, and the queries answer false, until init()
 * has loaded a plugin.
 */
package com.yq.fm.sdk.plugin;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.yq.fm.sdk.PluginFactory;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.antiaddiction.YQFMAntiAddiction;
import com.yq.fm.sdk.bean.UToken;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.identify.IdentifyInfo;
import com.yq.fm.sdk.inter.IEventStringCallBack;
import com.yq.fm.sdk.inter.IIdentify;
import com.yq.fm.sdk.utils.DevelopInfoUtils;
import com.yq.fm.sdk.utils.HttpParamsUtils;
import com.yq.fm.sdk.utils.JsonUtils;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.ReqResult;
import com.yq.fm.sdk.utils.RequestParams;
import com.yq.fm.sdk.utils.RequestTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 实名认证插件，并在登录成功后查询用户的实名信息、开启防沉迷
 */
public class YQFMIdentify {
    private static YQFMIdentify instance = null;

    public static YQFMIdentify getInstance() {
        if (instance == null) {
            instance = new YQFMIdentify();
        }
        return instance;
    }

    /**
     * 实名认证插件
     */
    private IIdentify identifyPlugin;

    private YQFMIdentify() {
    }

    public void init() {
        identifyPlugin = (IIdentify) PluginFactory.getInstance().initPlugin(YQFMConstants.PLUGIN_TYPE_IDENTIFY);
        LogUtils.w("yqfm identify plugin init " + (identifyPlugin != null ? "success" : "fail"));
    }

    public boolean isSupport(String method) {
        return identifyPlugin == null ? false : identifyPlugin.isSupportMethod(method);
    }

    /**
     * 是否已经实名认证，没有插件时为false
     */
    public boolean isIdentify() {
        return identifyPlugin == null ? false : identifyPlugin.isIdentify();
    }

    /**
     * 是否是成年人，没有插件时为false
     */
    public boolean isAudlt() {
        return identifyPlugin == null ? false : identifyPlugin.isAudlt();
    }

    public void noticeChannelIdentifyInfo(String extension) {
        if (identifyPlugin != null) {
            identifyPlugin.noticeChannelIdentifyInfo(extension);
        }
    }

    public void realNameAuthentication(IEventStringCallBack callback) {
        if (identifyPlugin != null) {
            identifyPlugin.realNameAuthentication(callback);
        }
    }

    /**
     * 登录成功后向 YQFM_GETRNINFO_URL 查询用户的实名信息，保存到 YQFMSDK 的 IdentifyInfo；
     * 不是已实名的成年人时开启防沉迷。
     * 请求参数：appId, channelId, userId, uToken, time（秒）, yqfm_version, sign（JsonUtils.reqDataMD5）
     */
    public void getIdentifyInfo() {
        // Precondition: a UToken must exist, because its uid and token are read directly, so this
        // runs only after login.
        UToken uToken = YQFMSDK.getInstance().getUToken();
        Map<String, String> params = new HashMap<>();
        // Concatenating with "" turns whatever getAppID and getCurrChannel return into strings.
        params.put("appId", "" + DevelopInfoUtils.getInstance().getAppID());
        params.put("channelId", "" + DevelopInfoUtils.getInstance().getCurrChannel());
        params.put("userId", "" + uToken.getUid());
        params.put("uToken", uToken.getuToken());
        // Unix time in seconds, not milliseconds.
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // Adds the SDK version parameters to the same map before sorting and signing.
        HttpParamsUtils.getSDKVersionParms(params);
        // The map is sorted before reqDataMD5 runs, and sign is added only afterwards, so sign is
        // not among the values passed to it.
        params = JsonUtils.sortMapByKey(params);
        String sign = JsonUtils.reqDataMD5(params);
        params.put("sign", sign);

        String url = YQFMSDK.getInstance().getURL(YQFMConstants.KEY_GETRNINFO_URL);
        // Logs only the key names, which keeps the token and the signature out of the log.
        LogUtils.d("getIdentifyInfo params is :" + params.keySet(), "url:" + url);
        RequestParams requestParams = new RequestParams(params, url);
        RequestTask requestTask = new RequestTask(new ReqResult() {
            @Override
            public void requestResult(final String result) {
                // The reply is moved to the main thread, so IdentifyInfo is stored and
                // anti-addiction is started there.
                YQFMSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        parseIdentifyInfo(result);
                    }
                });
            }
        });
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParams);
    }

    /**
     * {"code":0,"data":{"identifyResult":1,"isAdult":0,"forceAuth":1,"isSwitch":1,"isAuth":1,
     * "date":"2024-01-01","interval":300,"list":[]}}; a missing number counts as 0. Any other code,
     * an empty answer or bad JSON leaves the IdentifyInfo as it was.
     */
    private void parseIdentifyInfo(String result) {
        LogUtils.d("getIdentifyInfo result", result);
        if (TextUtils.isEmpty(result)) {
            LogUtils.e("getIdentifyInfo", "result is empty");
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(result);
            int code = jsonObj.getInt("code");
            if (code != 0) {
                LogUtils.e("getIdentifyInfo", "get identify info failed, code: " + code);
                return;
            }
            // getJSONObject throws when data is missing, so a success code without data also
            // leaves everything unchanged.
            JSONObject data = jsonObj.getJSONObject("data");
            int identifyResult = data.optInt("identifyResult");
            int isAdult = data.optInt("isAdult");
            // The constructor takes the values in this order: identifyResult, isSwitch, isAuth,
            // isAdult, forceAuth, then list and date.
            IdentifyInfo identifyInfo = new IdentifyInfo(identifyResult, data.optInt("isSwitch"),
                    data.optInt("isAuth"), isAdult, data.optInt("forceAuth"),
                    data.optJSONArray("list"), data.optString("date"));
            YQFMSDK.getInstance().setIdentifyInfo(identifyInfo);
            LogUtils.w("getIdentifyInfo", identifyInfo.toString());

            // Both values must be non-zero to skip anti-addiction; for example, identifyResult 1
            // with isAdult 0 still starts it.
            if (identifyResult != 0 && isAdult != 0) {
                LogUtils.w("getIdentifyInfo", "已实名且成年，不开启防沉迷");
            } else {
                // optInt gives 0 when interval is absent, and that 0 is passed on unchanged.
                int interval = data.optInt("interval");
                LogUtils.w("getIdentifyInfo", "未实名或未成年，开启防沉迷，上报间隔(秒):" + interval);
                YQFMAntiAddiction.getInstance().initAntiAddiction(interval);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
