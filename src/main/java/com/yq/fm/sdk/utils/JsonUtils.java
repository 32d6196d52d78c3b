/*
 * Helps with the JSON request/response cycle: checking strings as JSON objects, copying JSON
 * fields into a string map, and signing a parameter map. reqDataMD5 sorts the map with
 * sortMapByKey, joins it as key=value pairs with &, appends the AppKey from DevelopInfoUtils and
 * hashes the result. resultMessage checks a response with isJson and unwraps its data object.
 */
package com.yq.fm.sdk.utils;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.yq.fm.sdk.YQFMSDK;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 相关工具类： Json 相关工具类
 * Package：com.yq.fm.sdk.utils
 */
public class JsonUtils {


    /**
     * 判断字符串是否是json
     * @param data
     * @return
     */
    public static boolean isJson(String data) {
        boolean result = false;

        // The literal {} is excluded before parsing, so it counts as not JSON. A JSON array string
        // also fails, because only JSONObject parsing is tried.
        if (data != null && data.equals("{}") == false) {
            try {
                new JSONObject(data);
                result = true;
            } catch (JSONException e) {
                result = false;
            }
        }

        return result;
    }

    /**
     * 把Json对象插入到Map
     * @param dataMap   第一个参数
     * @param json
     */
    public static void jsonObjectInsertToMap(Map<String, String> dataMap, JSONObject json) {
        // Any exception stops the copy silently and leaves the keys copied so far in the map; a
        // null map also ends up here.
        try {
            if (json != null) {
                Iterator<?> keyIterator = json.keys();
                while ( keyIterator.hasNext() ) {
                    String key = String.valueOf(keyIterator.next());
                    Object value = json.get(key);
                    // Integer values are formatted through getInt; every other type is stored as
                    // the text getString returns.
                    if ( value instanceof Integer ) {
                        int intVal = json.getInt(key);
                        dataMap.put(key, "" + intVal);
                    }
                    else {
                        dataMap.put(key, json.getString(key));
                    }
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * 对Map集合进行字典序的排序，返回的Map就是按照key进行字典序的排序
     * @param map
     * @return
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        Map<String, String> treeMap = null;
        if (map != null) {
            // With String.compareTo the keys come out in ascending UTF-16 code unit order, so
            // appId comes before channelId and Zeta comes before alpha.
            treeMap = new TreeMap<String, String>(
                    new Comparator<String>() {
                        @Override
                        public int compare(String str1, String str2) {
                            return str1.compareTo(str2);
                        }
                    });
            treeMap.putAll(map);
        }
        return treeMap;
    }

    /**
     * 对请求数据进行MD5的加密
     * @param params
     * @return
     */
    public static String reqDataMD5(Map<String, String> params) {
        String md5 = "";
        if (params == null) {
            return md5;
        }

        params = sortMapByKey(params);
        Set<String> keySet = params.keySet();

        String key;
        StringBuffer sbParams = new StringBuffer();

        int position = 1;
        for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
            key = it.next();
            // The position counter leaves off the trailing &: for {b=2, a=1} the string becomes
            // a=1&b=2.
            sbParams.append(key + "=" + params.get(key) + ((position == keySet.size()) ? "" : "&"));
            position++;
        }
        // 日志中只输出参数部分，不输出AppKey
        String unsignedParams = sbParams.toString();
        // The AppKey goes directly after the last pair with no separator, and it is kept out of
        // the logged text captured just before.
        sbParams.append(DevelopInfoUtils.getInstance().getAppKey());

        md5 = EncryptUtils.md5(sbParams.toString());
        md5 = md5.toLowerCase();
        LogUtils.w("加密前：" + unsignedParams, "加密后：" + md5);
        return md5;
    }

    /**
     * 将服务器返回的数据转换成Json对象;
     * @param reqResultMsg 网络请求返回结果的信息
     * @return
     */
    public static JSONObject resultMessage(String reqResultMsg){
        // 若请求没成功或者获取到的json数据不是一个结构对象
        if(TextUtils.isEmpty(reqResultMsg)){
            LogUtils.w("传入的参数为空");
            return null;
        }

        // 检查是否是json数据
        if (isJson(reqResultMsg) == false)
            return null;

        try {
            // 外层json对象
            JSONObject msgObject = new JSONObject(reqResultMsg);
            // data里面的信息--内层的json
            int state = msgObject.getInt("code");
            // The data field is read as a string and tokenized to learn whether it holds an array
            // or an object before the typed getter is chosen.
            Object dataObj = new JSONTokener(msgObject.getString("data")).nextValue();

            if (dataObj instanceof JSONArray) {
                Log.v("yqfm sdk ==> ", "data type is JSONArray");
                JSONArray msgArray = msgObject.getJSONArray("data");
                // An array payload is only logged; control falls through to the final return null.
                LogUtils.e("详情","state："+state+" >>> msg:" + (msgArray != null ? msgArray.toString() : "null"));
            } else if (dataObj instanceof JSONObject) {
                Log.v("yqfm sdk ==> ", "data type is JSONObject");
                JSONObject dataJson = msgObject.getJSONObject("data");
                // A nonzero code shows a toast with the code and the msg field of data, then
                // returns null, so callers see failure only as null.
                if (state != 0) {
                    Toast.makeText(YQFMSDK.getInstance().getContext(), "错误码：" + state + ", 错误信息：" + dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    return null;
                } else {
                    if (dataJson == null) {
                        Toast.makeText(YQFMSDK.getInstance().getContext(), "返回数据为空！", Toast.LENGTH_SHORT).show();
                        return null;
                    }
                }
                return dataJson;
            }

        }catch (Exception e){
            // A missing code or data key, or a missing msg on error, raises JSONException here and
            // also ends in null.
            e.printStackTrace();
        }
        return null;
    }

}
