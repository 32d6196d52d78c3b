package com.yq.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SPUtils {
    /**
     * Cache of preference objects by file name, created lazily and not synchronized.
     */
    private static Map<String, SharedPreferences> mPreferences;

    public static SharedPreferences getPreference(Context context) {
        return getPreference(context, null);
    }

    public static SharedPreferences getPreference(Context context, String pfn) {
        String fileName = pfn;
        // A null or empty file name maps to the default "WBCache" file, which all overloads
        // without a file name use.
        if (TextUtils.isEmpty(fileName)) {
            fileName = "WBCache";
        }
        if (mPreferences == null)
            mPreferences = new HashMap<String, SharedPreferences>();

        // A cached instance is reused so each file is opened through the context only once per
        // process.
        if (mPreferences.containsKey(fileName)
                && mPreferences.get(fileName) != null)
            return mPreferences.get(fileName);

        SharedPreferences outMap = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        mPreferences.put(fileName, outMap);
        return mPreferences.get(fileName);
    }


    public static void setInteger(Context ctx, String k, int v) {
        setInteger(ctx, null, k, v);
    }

    public static void setInteger(Context ctx, String pfn, String k, int v) {
        SharedPreferences pref = getPreference(ctx, pfn);
        Editor edit = pref.edit();
        // commit writes synchronously on the calling thread and its result is ignored.
        edit.putInt(k, v).commit();
    }

    public static int getInteger(Context ctx, String k, int default_i) {
        return getInteger(ctx, null, k, default_i);
    }

    public static int getInteger(Context ctx, String pfn, String k,
                                 int default_i) {
        SharedPreferences pref = getPreference(ctx, pfn);
        return pref.getInt(k, default_i);
    }


    public static void setString(Context ctx, String k, String v) {
        setString(ctx, null, k, v);
    }


    public static void setString(Context ctx, String pfn, String k, String v) {
        SharedPreferences pre = getPreference(ctx, pfn);
        Editor edit = pre.edit();
        edit.putString(k, v).commit();
    }

    public static String getString(Context ctx, String k, String defalt) {
        return getString(ctx, null, k, defalt);
    }

    public static String getString(Context ctx, String pfn, String k,
                                   String defalt) {
        SharedPreferences pre = getPreference(ctx, pfn);
        return pre.getString(k, defalt);
    }

    public static boolean getBoolean(Context ctx, String pfn, String k,
                                     boolean defaultValue) {
        SharedPreferences sp = getPreference(ctx, pfn);
        return sp.getBoolean(k, defaultValue);
    }

    public static boolean getBoolean(Context ctx, String k, boolean defaultValue) {
        return getBoolean(ctx, null, k, defaultValue);
    }

    public static void setBoolean(Context ctx, String k, boolean b) {
        setBoolean(ctx, null, k, b);
    }

    public static void setBoolean(Context ctx, String pfn, String k, boolean b) {
        SharedPreferences sp = getPreference(ctx, pfn);
        Editor ed = sp.edit();
        ed.putBoolean(k, b).commit();
    }

    public static void setFloat(Context ctx, String k, Float v) {
        setFloat(ctx, null, k, v);
    }

    public static void setFloat(Context ctx, String pfn, String k, Float v) {
        SharedPreferences pre = getPreference(ctx, pfn);
        Editor edit = pre.edit();
        edit.putFloat(k, v).commit();
    }

    public static Float getFloat(Context ctx, String k, Float v) {
        return getFloat(ctx, null, k, v);
    }

    public static Float getFloat(Context ctx, String pfn, String k, Float v) {
        SharedPreferences pre = getPreference(ctx, pfn);
        // A null default is replaced by 0 because getFloat takes a primitive float.
        return pre.getFloat(k, v != null ? v : (float) 0);
    }

    public static void setLong(Context ctx, String k, Long v) {
        setLong(ctx, null, k, v);
    }

    public static void setLong(Context ctx, String pfn, String k, Long v) {
        SharedPreferences pref = getPreference(ctx, pfn);
        Editor edit = pref.edit();
        // A null value is unboxed here and throws.
        edit.putLong(k, v).commit();
    }

    public static Long getLong(Context ctx, String k, Long defaultValue) {
        return getLong(ctx, null, k, defaultValue);
    }

    public static Long getLong(Context ctx, String pfn, String k,
                               Long defaultValue) {
        SharedPreferences pref = getPreference(ctx, pfn);
        // A null default is unboxed here and throws even if the key exists.
        return pref.getLong(k, defaultValue);
    }

}
