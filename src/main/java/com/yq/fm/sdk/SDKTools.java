package com.yq.fm.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.yq.fm.sdk.utils.LogUtils;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 相关工具类：读取 manifest 的 meta-data 和 APK 中 META-INF 下的渠道标记
 */
public class SDKTools {

    /**
     * 获取 manifest 中 application 的 meta-data 值
     * @return 值的文本，没有该 key 时返回 null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // Numeric values are kept as numbers by the package manager, so get() is used and the
            // value is turned into text.
            if (metaData != null && metaData.containsKey(key) && metaData.get(key) != null) {
                // For example, an integer meta-data value 1001 comes back as "1001", and a boolean
                // as "true".
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Also null when the package lookup fails.
        return null;
    }

    /**
     * 获取逻辑渠道号：APK 中 META-INF/prefix+渠道号 文件名里 prefix 之后的部分
     * @return 没有时返回 ""
     */
    public static String getLogicChannel(Context context, String prefix) {
        return getDataFromMetaInf(context, prefix);
    }

    /**
     * 获取广告渠道号：APK 中 META-INF/prefix+渠道号 文件名里 prefix 之后的部分
     * @return 没有时返回 ""
     */
    public static String getAdChannel(Context context, String prefix) {
        // Same lookup as getLogicChannel; the two differ only in the prefix the caller passes.
        return getDataFromMetaInf(context, prefix);
    }

    /**
     * Reads the APK at sourceDir; the first entry whose name starts with "META-INF/" + prefix
     * gives the text after the prefix, e.g. "META-INF/yqfmchannel_1001" with prefix
     * "yqfmchannel_" gives "1001".
     */
    private static String getDataFromMetaInf(Context context, String prefix) {
        String key = "META-INF/" + prefix;
        // Stays "" when no entry matches or the APK cannot be opened or read.
        String ret = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // Only the first match in archive order counts, so a second file with the same
                // prefix is ignored.
                if (entryName.startsWith(key)) {
                    ret = entryName.substring(key.length());
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.w("SDKTools", "read META-INF " + prefix + " fail: " + e.getMessage());
        } finally {
            // Closed in finally, so the APK handle is released whether or not a match was found.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * True for both null and "".
     */
    public static boolean isNullOrEmpty(String str) {
        return TextUtils.isEmpty(str);
    }
}
