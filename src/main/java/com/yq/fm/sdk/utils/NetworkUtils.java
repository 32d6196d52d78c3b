/*
 * Reports whether the device has a usable network by asking the app's ConnectivityManager for the
 * active network. Any exception is logged and reported as not connected.
 */
package com.yq.fm.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 相关工具类： 网络相关工具类
 * Package：com.yq.fm.sdk.utils
 */
public class NetworkUtils {

    /**
     * 判断有无网络
     * @return
     */
    public static boolean isConnected() {
        try {
            NetworkInfo info = getActiveNetworkInfo();
            // No active network gives null and so false; isAvailable rules out a network that
            // exists but cannot be used.
            return info != null && info.isAvailable();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressLint("MissingPermission")
    private static NetworkInfo getActiveNetworkInfo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) SDKUtils.getApp().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        //noinspection ConstantConditions
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

}
