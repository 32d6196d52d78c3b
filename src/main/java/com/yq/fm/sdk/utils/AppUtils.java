/*
 * Registers and unregisters a listener for the app's foreground/background changes by passing each
 * call, keyed by an owner object, to the shared activity lifecycle in SDKUtils. Each call logs the
 * owner's class name first.
 */
package com.yq.fm.sdk.utils;

import android.support.annotation.NonNull;

/**
 * 应用类相关工具类： 监听App在当前进程中前后台的状态改变工具类
 */
public final class AppUtils {

    /**
     * 注册App状态监听
     * @param owner             调用监听的对象
     * @param listener          监听器
     */
    public static void registerAppStatusChangedListener(@NonNull final Object owner,
                                                        @NonNull final SDKUtils.OnAppStatusChangedListener listener) {
        LogUtils.i("registerAppStatusChangedListener -> " + (owner != null ? owner.getClass().getName() : "null"));
        // Unregistering takes only the owner, so pass the same owner object to both calls.
        SDKUtils.getActivityLifecycle().addOnAppStatusChangedListener(owner, listener);
    }

    /**
     * 取消注册App状态监听
     * @param owner             调用监听的对象
     */
    public static void unregisterAppStatusChangedListener(@NonNull final Object owner) {
        LogUtils.i("unregisterAppStatusChangedListener -> " + (owner != null ? owner.getClass().getName() : "null"));
        SDKUtils.getActivityLifecycle().removeOnAppStatusChangedListener(owner);
    }

}
