/*
 * Adds string and package-info helpers to the framework SDKUtils: random alphanumeric strings, the
 * app's label and its version name. The Application, activity list and log switches are inherited
 * from the framework class.
 */
package com.yq.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Random;

/**
 * SDK 基础工具类，Application、Activity 列表和日志开关与框架共用 com.yq.fm.sdk.utils.SDKUtils
 */
public class SDKUtils extends com.yq.fm.sdk.utils.SDKUtils {

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * One shared java.util.Random used for every getRandomString call.
     */
    private static final Random RANDOM = new Random();

    /**
     * 由字母和数字组成的随机字符串
     */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 letters and digits. A length of 0
            // gives an empty string; a negative length makes the StringBuilder constructor throw.
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 应用名称
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * 应用版本名称
     */
    public static String getVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be absent from the manifest, and that case also yields an empty
            // string.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
