/*
 * Forwards the process-level attach, create and configuration-change callbacks to the YQFMSDK
 * singleton. Attach and create are timed, and their elapsed time is logged as a warning.
 */
package com.yq.fm.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.SDKUtils;

public class YQFMApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        long startTime = System.currentTimeMillis();

        // The SDK's appCreate runs before closeAndroidPDialog, so the dialog change comes after
        // SDK setup.
        YQFMSDK.getInstance().appCreate(this);
        SDKUtils.closeAndroidPDialog();

        long endTime = System.currentTimeMillis();
        // Elapsed time is split into whole seconds and leftover milliseconds, so 1234 ms logs
        // "1秒234". The remainder is not zero-padded, so 1005 ms logs "1秒5".
        LogUtils.w("Application onCreate 耗时", (endTime - startTime) / 1000 + "秒" + (endTime - startTime) % 1000);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        long startTime = System.currentTimeMillis();

        // Android calls attachBaseContext before onCreate, so onAppAttachBaseContext reaches the
        // SDK before appCreate does.
        YQFMSDK.getInstance().onAppAttachBaseContext(this, base);

        long endTime = System.currentTimeMillis();
        LogUtils.w("Application attachBaseContext 耗时", (endTime - startTime) / 1000 + "秒" + (endTime - startTime) % 1000);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        YQFMSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }
}
