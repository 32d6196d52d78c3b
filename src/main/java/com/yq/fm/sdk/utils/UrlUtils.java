/*
 * Fetches the server address table on a background thread. On success it stores the table in
 * YQFMSDK and starts the APK update check on the main thread. The GET query carries app, channel,
 * version and sub ids from DevelopInfoUtils and YQFMSDK, and the data object of the response is
 * flattened into the address map.
 */
package com.yq.fm.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.updata.ApkUpdata;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 相关工具类： 网络URL相关工具类
 * Package：com.yq.fm.sdk.utils
 */

public class UrlUtils {

    /**
     * Created on the first getAllUrls call and reused, so a repeat call adds to the entries of
     * earlier responses rather than starting empty.
     */
    private Map<String, String> address;

    public UrlUtils(){}

    public  void getAllUrls(){
        if (address == null){
            address = new HashMap<>();
        }

        // Read on the calling thread and captured as final for the worker thread.
        final String addr = YQFMSDK.getInstance().getURL(YQFMConstants.key_URL);

        new Thread(new Runnable() {
            @Override
            public void run() {

                String httpUrl = addr + "?appId=" + DevelopInfoUtils.getInstance().getAppID()
                        + "&channelId=" + DevelopInfoUtils.getInstance().getCurrChannel()
                        + "&logicChannelId=" + YQFMSDK.getInstance().getLogicChannel()
                        + "&sdkVersionCode=" + DevelopInfoUtils.getInstance().getSDKVersionCode()
                        + "&versionCode=" + YQFMSDK.getInstance().getVersionCode()
                        + "&subId=" + YQFMSDK.getInstance().getSubId()
                        + "&yqfm_version=" + DevelopInfoUtils.getInstance().getSDKVersion();

                String result = HttpUtils.httpGet(httpUrl);
                LogUtils.d("原始地址：" + addr, "组装后的地址：" + httpUrl, "返回结果：" + result);
                // resultMessage returns null for a bad response or a nonzero code, and
                // jsonObjectInsertToMap then adds nothing.
                JSONObject addressJson = JsonUtils.resultMessage(result);
                JsonUtils.jsonObjectInsertToMap(address, addressJson);

                // Both a non-empty body and at least one copied address are needed, so an error
                // response that still has text goes to the warning branch.
                if (!TextUtils.isEmpty(result) && address.size() != 0){
                    YQFMSDK.getInstance().setAddress(address);

                    YQFMSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.w("yqfm sdk ==> ","start checking the version of apk");
                            LogUtils.d("start checking the version of apk");
                            ApkUpdata.getInstance().init(YQFMSDK.getInstance().getContext());
                        }
                    });
                }else {
                    LogUtils.w("请求返回结果为空");
                }
            }
        }).start();
    }

    /**
     * Returns a fixed constant address, not one from the fetched table.
     */
    public static String getPostDeviceInfoUrl(){
        return "https://records.example/index.php/record/index";
    }

}
