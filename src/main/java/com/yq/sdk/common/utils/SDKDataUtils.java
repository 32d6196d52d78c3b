/*
 * Loads SDK configuration at startup and offers helpers for signing request parameters, masking
 * phone numbers and decimal division. initSDKData takes the manifest meta-data bundle, adds two
 * channel ids that getDataFromMetaInf parses from entry names under META-INF in the installed APK,
 * and publishes the bundle as YQConstant.appData for getMetaData(String, String) to read.
 * signMapData sorts parameters with MapKeyComparator, joins them, appends the app key from
 * YQConstant.initParams and stores the MD5 under "sign".
 */
package com.yq.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.yq.sdk.common.bean.SdkParam;
import com.yq.sdk.common.constant.YQConstant;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SDKDataUtils {

    public static final String KEY_YQFM_CHANNELID = "yqfmchannelId";
    public static final String KEY_AD_CHANNELID = "adchannelId";

    /**
     * 初始化SDK数据
     */
    public static void initSDKData(Context context){
        // 获取渠道号
        Bundle bundle = getMetaData(context);
        if (bundle.containsKey(YQConstant.KEY_DDEBUG)) {
            SDKUtils.controlLog(bundle.getBoolean(YQConstant.KEY_DDEBUG));
        }
        // A channel that cannot be found comes back as "-1", never null, so the bundle always gets
        // both keys.
        String yqfmChannelId = getAdChannelId(context, YQConstant.LOGIN_CHANNEL_PREFIX);

        String adchannelId = getAdChannelId(context, YQConstant.LOGIN_ADCHANNEL_PREFIX);
        bundle.putString(KEY_YQFM_CHANNELID,yqfmChannelId);
        bundle.putString(KEY_AD_CHANNELID,adchannelId);
        LogUtils.i("yqfmChannelId:"+yqfmChannelId,"adchannelId:"+adchannelId);
        // getMetaData(String, String) serves values from the bundle assigned here, including both
        // channel ids put above.
        YQConstant.appData = bundle;
        YQConstant.initParams = new SdkParam(context);
        LogUtils.v("SdkParams", YQConstant.initParams.toString());
    }
    /**
     * 在AndroidManifest.xml下获取meta-data
     */
    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Never returns null: a failed lookup or an app without meta-data yields an empty
            // Bundle, so initSDKData needs no null check before containsKey and putString.
            if (null != appInfo && null != appInfo.metaData) {
                return appInfo.metaData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    /**
     * 获取bundle的value
     *
     * @param key,defaultValue
     */
    public static String getMetaData(String key, String defaultValue) {
        String result = defaultValue;
        try {
            Object value = YQConstant.appData.get(key);
            // Only String and Integer values are converted, so Integer 5 gives "5" while a Boolean
            // entry gives defaultValue; a null appData throws inside the try and also gives the
            // default.
            if (value != null && (value instanceof String || value instanceof Integer)) {
                result = value + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getAdChannelId(Context context,final String  channelPrefix) {
        return getDataFromMetaInf(context,channelPrefix);
    }


    /**
     * 获取imei，内部特殊处理方式，可以自己封装
     *
     * @param context
     * @return
     */
    public static  String getCustomIMEI(Context context,final String imeiKey) {
        return getDataFromMetaInf(context,imeiKey);
    }

    /**
     * 此方法用于获取META-INF中数据
     *
     * @param context
     * @return 如果返回"-1"则表示文件不存在META-INF中或读取失败
     */
    public static String getDataFromMetaInf(Context context, final String dataKey){
        ZipFile zipFile = null ;
        String matchedEntryName=null ;
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
             // sourceDir is the installed APK, opened as a zip. Matching is by prefix, so with
             // dataKey "abc" the first entry in enumeration order whose name starts with
             // "META-INF/abc" wins, even one such as "META-INF/abcd_1".
             String key = "META-INF/" +  dataKey;
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(key)) {
                    matchedEntryName = entryName;
                    System.out.println("ret值：" + matchedEntryName);
                    break;
                }
            }
            if(!TextUtils.isEmpty(matchedEntryName)){
                // The value is the text between the first and second underscore of the file name:
                // "META-INF/abc_1001" gives "1001", "META-INF/abc_12_34" gives "12", and a name
                // without an underscore falls through to "-1".
                String[] pathParts = matchedEntryName.split("/");
                String [] nameParts=pathParts[1].split("_");
                LogUtils.d("值为：" + pathParts[1]+"--" + pathParts.toString()+"--"+pathParts.length);
                if(nameParts!=null && nameParts.length>=2){
                    LogUtils.d("拆分的值：" + nameParts[1]);
                    return nameParts[1];
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Read failures also give "-1", the same result as no matching entry, so callers
            // cannot tell the two apart.
            return "-1" ;
        }finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "-1" ;
    }

    /**
     * 使用 Map按key进行排序
     *
     * @param map
     * @return
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        Map<String, String> sortMap = new TreeMap<String, String>(
                new MapKeyComparator());

        sortMap.putAll(map);

        return sortMap;
    }

    /**
     * 加密map参数
     *
     * @param dataMap
     * @return
     */
    public static Map<String, String> signMapData(Map<String, String> dataMap) {
        Map<String, String> tempMap;
        // A null map yields an empty map without a "sign" entry.
        if (dataMap == null) {
            tempMap = new HashMap<String, String>();
        } else {
            tempMap = sortMapByKey(dataMap);
            //sign
            Set<String> keySets = tempMap.keySet();
            int i = 1;
            StringBuffer content = new StringBuffer();
            // Entries are joined in ascending key order with "&" between them and none after the
            // last, so {b=2, a=1} becomes "a=1&b=2"; a null value is written as "null".
            for (String key : keySets) {
                content.append(key + "="
                        + tempMap.get(key)
                        + ((i == keySets.size()) ? "" : "&"));
                i++;
            }
            String unsignedContent = content.toString();
            // The app key is appended without a separator, so with key K the digest covers
            // "a=1&b=2K"; a "sign" entry already in the input is part of that text and is then
            // overwritten.
            content.append(YQConstant.initParams.getAppKey());
            String sign = MD5Utils.getMD5(content.toString());
            LogUtils.i("加密前："+unsignedContent, "加密后："+sign);
            tempMap.put("sign", sign);
        }

        return tempMap;
    }

    /**
     * 格式化手机号码
     */
    public static String formatPhone(String phonenum){
        String result = phonenum;
        // Indices 3 to 6 are masked: "13812345678" becomes "138****5678" and "1234567" becomes
        // "123****"; null, empty or inputs of six characters or fewer are returned unchanged.
        if(!TextUtils.isEmpty(phonenum) && phonenum.length() > 6){
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i<phonenum.length(); i++){
                char c = phonenum.charAt(i);
                if(i >= 3 && i <= 6)
                    sb.append('*');
                else
                    sb.append(c);
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * 按key升序比较
     */
    static class MapKeyComparator implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {

            // Orders by UTF-16 code unit, so uppercase sorts first: "B" comes before "a".
            return str1.compareTo(str2);
        }
    }

    public static double div(double v1,double v2,int scale){
        if(scale<0){
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Double.toString keeps the printed decimal, so 0.1 stays exactly 0.1 rather than its
        // binary expansion; NaN or infinity makes the constructor throw NumberFormatException.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Rounds half up at scale digits: div(2, 3, 2) gives 0.67 and div(10, 4, 0) gives 3.0; a
        // zero divisor throws ArithmeticException.
        return b1.divide(b2,scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
