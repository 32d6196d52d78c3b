/*
 * Reads device identifiers and display facts as strings. IMEI and MAC are delegated to
 * com.yq.sdk.common.utils.PhoneUtils and IMSI comes from TelephonyManager. Brand, model and
 * resolution come from Build and the system display metrics.
 */
package com.yq.fm.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 相关工具类： 手机设备信息（IMEI、MAC 与 YQ SDK 的 PhoneUtils 取法相同，直接交给它）
 * Package：com.yq.fm.sdk.utils
 */
public class PhoneUtils {

    public static String getPhoneIMEI(Context context) {
        return com.yq.sdk.common.utils.PhoneUtils.getIMEI(context);
    }

    /**
     * IMSI，没有 READ_PHONE_STATE 权限或读取失败时为空字符串
     */
    @SuppressLint("MissingPermission")
    public static String getPhoneIMSI(Context context) {
        String imsi = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getSubscriberId throws SecurityException without READ_PHONE_STATE, and the catch
            // turns that into an empty result.
            imsi = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            LogUtils.e("获取IMSI失败:" + e);
        }
        // Never returns null, so callers can concatenate the result directly.
        return imsi == null ? "" : imsi;
    }

    public static String getPhoneMAC(Context context) {
        return com.yq.sdk.common.utils.PhoneUtils.getMacAddress(context);
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModelType() {
        return Build.MODEL;
    }

    /**
     * 屏幕分辨率，如 1080*1920
     */
    public static String getPhoneResolution() {
        // Resources.getSystem() gives the display metrics without needing a Context.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
