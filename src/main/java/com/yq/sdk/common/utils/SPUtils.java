/*
 * Wraps SharedPreferences with typed get and set pairs for int, String, boolean, Float and Long
 * values. getPreference resolves a file name, turning a null or empty name into "WBCache", and
 * caches each opened SharedPreferences in a static map so later calls for that name reuse the same
 * instance. Every setter takes an editor from that instance and writes with commit, which stores
 * to disk synchronously before returning; the overloads without a file name pass null and so use
 * the default file.
 */
package com.yq.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SPUtils {
    /**
     * Created lazily on first use and keyed by resolved file name; entries are never removed.
     */
    private static Map<String, SharedPreferences> mPreferences;

    public static SharedPreferences getPreference(Context context) {
        return getPreference(context, null);
    }

    public static SharedPreferences getPreference(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = "WBCache";
        }
        if (mPreferences == null)
            mPreferences = new HashMap<String, SharedPreferences>();

        // Only a cached non-null instance is returned; otherwise the file is opened with
        // MODE_PRIVATE, readable by this app only, and stored for the next call.
        if (mPreferences.containsKey(fileName)
                && mPreferences.get(fileName) != null)
            return mPreferences.get(fileName);

        SharedPreferences preferences = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        mPreferences.put(fileName, preferences);
        return mPreferences.get(fileName);
    }


    public static void setInteger(Context ctx, String key, int value) {
        setInteger(ctx, null, key, value);
    }

    public static void setInteger(Context ctx, String fileName, String key, int value) {
        SharedPreferences pref = getPreference(ctx, fileName);
        Editor edit = pref.edit();
        // commit returns whether the write succeeded; that result is discarded here and in every
        // other setter.
        edit.putInt(key, value).commit();
    }

    public static int getInteger(Context ctx, String key, int defaultValue) {
        return getInteger(ctx, null, key, defaultValue);
    }

    public static int getInteger(Context ctx, String fileName, String key,
                                 int defaultValue) {
        SharedPreferences pref = getPreference(ctx, fileName);
        // Reading a key that was written with another type, such as a String, throws
        // ClassCastException.
        return pref.getInt(key, defaultValue);
    }


    public static void setString(Context ctx, String key, String value) {
        setString(ctx, null, key, value);
    }


    public static void setString(Context ctx, String fileName, String key, String value) {
        SharedPreferences pre = getPreference(ctx, fileName);
        Editor edit = pre.edit();
        edit.putString(key, value).commit();
    }

    public static String getString(Context ctx, String key, String defaultValue) {
        return getString(ctx, null, key, defaultValue);
    }

    public static String getString(Context ctx, String fileName, String key,
                                   String defaultValue) {
        SharedPreferences pre = getPreference(ctx, fileName);
        return pre.getString(key, defaultValue);
    }

    public static boolean getBoolean(Context ctx, String fileName, String key,
                                     boolean defaultValue) {
        SharedPreferences sp = getPreference(ctx, fileName);
        return sp.getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
        return getBoolean(ctx, null, key, defaultValue);
    }

    public static void setBoolean(Context ctx, String key, boolean value) {
        setBoolean(ctx, null, key, value);
    }

    public static void setBoolean(Context ctx, String fileName, String key, boolean value) {
        SharedPreferences sp = getPreference(ctx, fileName);
        Editor ed = sp.edit();
        ed.putBoolean(key, value).commit();
    }

    public static void setFloat(Context ctx, String key, Float value) {
        setFloat(ctx, null, key, value);
    }

    public static void setFloat(Context ctx, String fileName, String key, Float value) {
        SharedPreferences pre = getPreference(ctx, fileName);
        Editor edit = pre.edit();
        // The Float is unboxed for putFloat, so value must not be null; setLong has the same
        // requirement for its Long.
        edit.putFloat(key, value).commit();
    }

    public static Float getFloat(Context ctx, String key, Float defaultValue) {
        return getFloat(ctx, null, key, defaultValue);
    }

    public static Float getFloat(Context ctx, String fileName, String key, Float defaultValue) {
        SharedPreferences pre = getPreference(ctx, fileName);
        // A null default is replaced by 0, so a missing key read with a null default returns 0.0f.
        return pre.getFloat(key, defaultValue != null ? defaultValue : (float) 0);
    }

    public static void setLong(Context ctx, String key, Long value) {
        setLong(ctx, null, key, value);
    }

    public static void setLong(Context ctx, String fileName, String key, Long value) {
        SharedPreferences pref = getPreference(ctx, fileName);
        Editor edit = pref.edit();
        edit.putLong(key, value).commit();
    }

    public static Long getLong(Context ctx, String key, Long defaultValue) {
        return getLong(ctx, null, key, defaultValue);
    }

    public static Long getLong(Context ctx, String fileName, String key,
                               Long defaultValue) {
        SharedPreferences pref = getPreference(ctx, fileName);
        // defaultValue is unboxed for every call, so it must not be null even when the key exists.
        return pref.getLong(key, defaultValue);
    }

}
