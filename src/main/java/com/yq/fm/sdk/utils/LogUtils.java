/*
 * Writes log lines under the single tag YQFMConstants.LOG_TAG at one of five priorities. A line is
 * written only while both static switches are true. The fields are package-private so that
 * SDKUtils can set them directly.
 */
package com.yq.fm.sdk.utils;

import android.util.Log;

import com.yq.fm.sdk.constant.YQFMConstants;

/**
 * 日志工具类：每个方法可传入任意个对象，按顺序以 " : " 连接后输出。
 * 日志开关由 SDKUtils.initLog 设置，控制台开关由 SDKUtils.controlLog 设置，两者都打开才输出。
 */
public class LogUtils {

    /**
     * Both switches default to true, so logging is on until SDKUtils turns one of them off.
     */
    static boolean sLogSwitch = true;
    static boolean sConsoleSwitch = true;

    public static void v(Object... contents) {
        log(Log.VERBOSE, contents);
    }

    public static void d(Object... contents) {
        log(Log.DEBUG, contents);
    }

    public static void i(Object... contents) {
        log(Log.INFO, contents);
    }

    public static void w(Object... contents) {
        log(Log.WARN, contents);
    }

    public static void e(Object... contents) {
        log(Log.ERROR, contents);
    }

    private static void log(int priority, Object... contents) {
        if (!sLogSwitch || !sConsoleSwitch) {
            return;
        }
        Log.println(priority, YQFMConstants.LOG_TAG, toMessage(contents));
    }

    /**
     * Example: toMessage("login", 3, new String[]{"a","b"}) gives login : 3 : [a, b], and a null
     * element prints as null.
     */
    private static String toMessage(Object... contents) {
        // A null varargs array, as in w((Object[]) null), yields the text null.
        if (contents == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < contents.length; i++) {
            if (i > 0) {
                sb.append(" : ");
            }
            Object content = contents[i];
            if (content instanceof Object[]) {
                sb.append(java.util.Arrays.toString((Object[]) content));
            } else {
                sb.append(content);
            }
        }
        return sb.toString();
    }
}
