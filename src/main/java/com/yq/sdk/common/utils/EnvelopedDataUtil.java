/*
 * Builds the request parameter maps the SDK sends, and converts between JSON text and string maps.
 * commonData gathers app, channel and device fields from YQConstant.initParams, PhoneUtils and
 * SDKUtils. toEnvelopedForReg and appConfigData add a 16-character random nonce and a time in
 * seconds, then return the result of passing the map to SDKDataUtils.signMapData. initParams must
 * be set before any of the map builders runs.
 */
package com.yq.sdk.common.utils;

import android.content.Context;

import com.yq.sdk.common.constant.YQConstant;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EnvelopedDataUtil {

    /**
     * Returns false for the literal "{}" and for text that org.json cannot parse as an object,
     * while "{ }" with a space counts as JSON. A null argument throws.
     */
    public static boolean isJson(String content) {
        boolean isJson = true;
        if (!content.equals("{}")) {
            try {
                new JSONObject(content);
            } catch (JSONException e) {
                isJson = false;
            }
        } else {
            isJson = false;
        }
        return isJson;
    }

    /**
     * Integer values become decimal strings. Every other value, including nested objects and
     * arrays, goes through getString, so a nested object is kept as its JSON text. A parse error
     * returns the entries gathered so far, which is an empty map if the text is not an object.
     */
    public static HashMap<String, String> toHashMap(String json) {
        HashMap<String, String> data = new HashMap<String, String>();
        try {
            // 2.1)converts JSONObject to Iterator
            JSONObject jsonObject = new JSONObject(json);
            // 2.2)returns an Iterator of String
            Iterator<String> it = jsonObject.keys();
            String key;
            Object valueObject;
            // 2.3)Iterator to Map
            while (it.hasNext()) {
                key = it.next();
                valueObject = jsonObject.get(key);
                if (valueObject instanceof Integer) {
                    int value = jsonObject.getInt(key);
                    data.put(key, value + "");
                } else {
                    String value = jsonObject.getString(key);
                    data.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 签名
     */
    public static Map<String, String> toEnvelopedForReg(Map<String, String> requestData, Context context) {
        requestData.put("nonceStr", SDKUtils.getRandomString(16));
        requestData.putAll(commonData(context));
        // Seconds since the epoch; for example 12345 ms gives "12".
        requestData.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
        //签名方法
        return SDKDataUtils.signMapData(requestData);
    }

    /***
     * 记录统计数据
     * @param context
     * @param method
     * @return
     */
    public static Map<String, String> appConfigData(Context context, String method) {
        // Starting from commonData, the later puts re-set appId, manufacturer and version from the
        // same sources that commonData used.
        Map<String, String> datas = commonData(context);
        datas.put("nonceStr", SDKUtils.getRandomString(16));
        datas.put("keywordId", YQConstant.initParams.getAdCId());//关键词ID
        datas.put("method", method);//方法名称
        datas.put("androidid", PhoneUtils.getAndroidId(context));//androidid
        datas.put("manufacturer", PhoneUtils.getManufacturer(context));//设备品牌
        datas.put("version", SDKUtils.getVersion(context));//版本
        datas.put("appId", YQConstant.initParams.getGameId());//游戏ID
        datas.put("time", String.valueOf(System.currentTimeMillis() / 1000L));//系统时间
        datas.put("oaid", YQConstant.initParams.getOaid());//OAID
        return SDKDataUtils.signMapData(datas);
    }

    /***
     * 公共参数
     * @param context
     * @return
     */
    public static Map<String, String> commonData(Context context) {
        // A new HashMap is built on each call, so callers may add entries to it.
        Map<String, String> datas = new HashMap<>();
        datas.put("appId", YQConstant.initParams.getGameId());//游戏ID
        datas.put("cpId", YQConstant.initParams.getCpId());//厂商ID
        datas.put("channelId", YQConstant.initParams.getChannelId());//渠道ID
        // These device ids come back empty, and the IMEI may also be "0", when the device does not
        // provide them.
        datas.put("imei", PhoneUtils.getIMEI(context));//IMEI
        datas.put("mac", PhoneUtils.getMacAddress(context));//MAC
        datas.put("appName", SDKUtils.getAppName(context));//应用名称
        datas.put("appType", "1");//应用类型
        datas.put("manufacturer", PhoneUtils.getManufacturer(context));//设备品牌
        datas.put("version", SDKUtils.getVersion(context));//版本
        datas.put("sdkVersion", YQConstant.initParams.getSdkVersionName());//SDK版本号
        return datas;
    }

}
