/*
 * Gives access to the Application held by SDKUtils and schedules work on the main thread.
 */
package com.yq.sdk.common.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * 应用相关工具类
 */
public class AppUtils {

    public static Application getApp() {
        return SDKUtils.getApp();
    }

    /**
     * 延迟 delayMillis 毫秒后在主线程执行
     */
    public static void runOnUiThreadDelayed(final Runnable runnable, long delayMillis) {
        // A Handler on the main Looper can be used from any thread. The runnable is always queued,
        // even with a delay of 0, so it never runs inline in the caller.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
