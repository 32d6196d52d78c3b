/*
 * Holds the Application in static state and registers one ActivityLifecycleImpl on it. That
 * callback keeps an ordered list of live activities and counts started activities to detect moves
 * between foreground and background. init must run before getApp or the activity list give
 * anything useful, and calling it with a different Application moves the callbacks and clears the
 * list. The class also sets the two LogUtils switches and can mark the Android P hidden-API
 * warning as already shown. Its constructor is protected so com.yq.sdk.common.utils.SDKUtils can
 * extend it and share this static state.
 */
package com.yq.fm.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * SDK 基础工具类：保存 Application，跟踪所有 Activity 及应用的前后台状态，并设置日志开关。
 */
public class SDKUtils {

    private static Application sApplication;

    /**
     * A single static instance, so registered listeners survive init being called with a different
     * Application; only its activity list is cleared then.
     */
    private static final ActivityLifecycleImpl ACTIVITY_LIFECYCLE = new ActivityLifecycleImpl();

    protected SDKUtils() {
    }

    /**
     * 初始化：保存 Application 并注册 Activity 生命周期回调。同一个 Application 只注册一次。
     */
    public static void init(final Application app) {
        // Calling init again with the same Application returns here, which keeps the callbacks
        // from being registered twice. A null Application is ignored.
        if (app == null || app == sApplication) {
            return;
        }
        if (sApplication != null) {
            // Detaches from the previous Application and drops its activities before switching.
            sApplication.unregisterActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE);
            ACTIVITY_LIFECYCLE.mActivityList.clear();
        }
        sApplication = app;
        sApplication.registerActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE);
    }

    public static Application getApp() {
        return sApplication;
    }

    /**
     * 当前存活的 Activity，按创建/回到前台的顺序排列，最后一个在最上层。
     */
    public static LinkedList<Activity> getActivityList() {
        // Returns the live list itself, not a copy. Callers that finish activities while iterating
        // should copy it first, as ActivityUtils.finishAllActivities does.
        return ACTIVITY_LIFECYCLE.mActivityList;
    }

    public static ActivityLifecycleImpl getActivityLifecycle() {
        return ACTIVITY_LIFECYCLE;
    }

    /**
     * 日志总开关
     */
    public static void initLog(boolean isLog) {
        LogUtils.sLogSwitch = isLog;
    }

    /**
     * 控制台输出开关
     */
    public static void controlLog(boolean isDebug) {
        LogUtils.sConsoleSwitch = isDebug;
    }

    /**
     * 关闭 Android P 上调用隐藏 API 时系统弹出的警告框
     */
    public static void closeAndroidPDialog() {
        // The two reflective steps are independent. Each has its own catch, so a failure in the
        // first does not stop the second, and failures are only logged.
        try {
            Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            LogUtils.w("closeAndroidPDialog", e.toString());
        }
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            // Marks the hidden-API warning as already shown on the current ActivityThread.
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            LogUtils.w("closeAndroidPDialog", e.toString());
        }
    }

    /**
     * 应用前后台切换监听
     */
    public interface OnAppStatusChangedListener {
        void onForeground();

        void onBackground();
    }

    public static class ActivityLifecycleImpl implements Application.ActivityLifecycleCallbacks {

        /**
         * Ordered oldest to newest. The last element is the activity most recently created,
         * started or resumed.
         */
        final LinkedList<Activity> mActivityList = new LinkedList<>();
        /**
         * Keyed by owner, so adding again for the same owner replaces its listener, and removal
         * needs only the owner.
         */
        final Map<Object, OnAppStatusChangedListener> mStatusListenerMap = new HashMap<>();

        /**
         * Number of started activities that have not yet stopped. A move from 0 to 1 signals
         * foreground, and dropping back to 0 signals background.
         */
        private int mForegroundCount = 0;

        public void addOnAppStatusChangedListener(final Object owner, final OnAppStatusChangedListener listener) {
            mStatusListenerMap.put(owner, listener);
        }

        public void removeOnAppStatusChangedListener(final Object owner) {
            mStatusListenerMap.remove(owner);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            setTopActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            setTopActivity(activity);
            // Example: at launch activity A starts with the count at 0, so onForeground fires and
            // the count becomes 1. When A opens B, B starts (count 2) before A stops (count 1), so
            // no background event fires in between.
            if (mForegroundCount == 0) {
                postStatus(true);
            }
            mForegroundCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setTopActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mForegroundCount--;
            // Clamped at 0 so a stop without a matching start cannot push the count negative. In
            // that case background is posted again.
            if (mForegroundCount <= 0) {
                mForegroundCount = 0;
                postStatus(false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only destruction removes an entry, so a finishing or stopped activity stays listed
            // until then.
            mActivityList.remove(activity);
        }

        /**
         * Moves the activity to the end of the list, adding it if absent, and leaves it in place
         * if it is already last. Example: with [A, B], resuming A gives [B, A].
         */
        private void setTopActivity(final Activity activity) {
            if (mActivityList.contains(activity)) {
                if (!mActivityList.getLast().equals(activity)) {
                    mActivityList.remove(activity);
                    mActivityList.addLast(activity);
                }
            } else {
                mActivityList.addLast(activity);
            }
        }

        private void postStatus(final boolean isForeground) {
            // Iterates over a copy so a listener may add or remove listeners during the callback
            // without a ConcurrentModificationException. HashMap gives no order among the
            // listeners.
            for (OnAppStatusChangedListener listener : new HashMap<>(mStatusListenerMap).values()) {
                if (isForeground) {
                    listener.onForeground();
                } else {
                    listener.onBackground();
                }
            }
        }
    }
}
