/*
 * Collects device identifiers and properties for request parameters, returning placeholder strings
 * instead of null when the platform gives nothing. getIMEI picks its source by API level and
 * permission, delegating to getIMEIInOldVersion or to SDKDataUtils.getCustomIMEI. The other
 * getters read Settings.Secure, Build fields or WifiManager directly. Errors from system services
 * are logged and turned into empty strings or placeholders.
 */
package com.yq.sdk.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class PhoneUtils {

    /***
     * 获取imei,
     *
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        String imei = "";
        // From Android 10 the platform limits device-id access, so the value always comes from
        // SDKDataUtils.getCustomIMEI with the "imei_" prefix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 10.0
            imei = SDKDataUtils.getCustomIMEI(context, "imei_");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 6.0
            int permissionState = ContextCompat.checkSelfPermission(SDKUtils.getApp(), Manifest.permission.READ_PHONE_STATE);
            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                imei = getIMEIInOldVersion(context);
            } else {
                imei = SDKDataUtils.getCustomIMEI(context, "imei_");
            }
        } else {
            // Below Android 6 permissions are granted at install time, so the IMEI is read
            // directly.
            imei = getIMEIInOldVersion(context);
        }
        return imei;
    }

    /**
     * 通过TelephonyManager读取IMEI
     *
     * @param context
     * @return
     */
    @SuppressLint("MissingPermission")
    private static String getIMEIInOldVersion(Context context) {
        // Returns "" when there is no telephony service, and "0" when the id is empty or reading
        // it throws.
        String deviceId = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return deviceId;
        } else {
            try {
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception e) {
                LogUtils.e("获取IMEI失败:" + e);
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "0";
            }
            return deviceId;
        }
    }

    /**
     * 获取 android_id
     *
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        String androidid = "";
        // ANDROID_ID can be null; it is normalized to "" so that callers never get null.
        androidid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidid != null && !TextUtils.isEmpty(androidid)) {
            Log.d("phoneData", "Androidid是" + androidid);
        } else {
            androidid = "";
        }
        return androidid;
    }

    /**
     * 获取设备品牌
     *
     * @param context
     * @return
     */
    public static String getManufacturer(Context context) {
        String deviceBrand = "";
        // Returns Build.BRAND, not Build.MANUFACTURER; an empty brand is replaced by a fixed
        // placeholder message.
        deviceBrand = Build.BRAND;
        if (deviceBrand != null && !TextUtils.isEmpty(deviceBrand)) {
            Log.d("phoneData", "设备品牌是" + deviceBrand);
        } else {
            deviceBrand = "获取不到设备品牌";
        }
        return deviceBrand;
    }

    /**
     * Reads the OS release string from Build.VERSION.RELEASE, such as "9", and replaces an empty
     * value with a fixed placeholder message.
     */
    public static String getVersion(Context context) {
        // 获取系统版本号
        String currentOSVersion = Build.VERSION.RELEASE;
        if (currentOSVersion != null && !TextUtils.isEmpty(currentOSVersion)) {
            Log.d("phoneData", "设备系统版本号是" + currentOSVersion);
        } else {
            currentOSVersion = "获取不到当前设备系统版本号";
        }
        return currentOSVersion;
    }

    /**
     * 获取MAC地址
     *
     * @param context
     * @return
     */
    @SuppressLint("MissingPermission")
    public static String getMacAddress(Context context) {
        // Returns "" when WifiManager is missing, or when reading the address throws or yields
        // null. Recent Android versions report a constant placeholder here rather than the
        // hardware address.
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        String macAddress = "";
        if (wifiMgr == null) {
            return macAddress;
        } else {
            try {
                wifiInfo = wifiMgr.getConnectionInfo();
                // getConnectionInfo can return null; the resulting NullPointerException is caught
                // and "" is returned.
                macAddress = wifiInfo.getMacAddress();
            } catch (Exception e) {
                LogUtils.e("获取Mac失败:" + e);
            }
            if (macAddress == null) {
                macAddress = "";
            }
            return macAddress;
        }
    }


}
