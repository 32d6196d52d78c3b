/*
 * Adds to the framework ActivityUtils a lookup of the topmost usable activity in the list tracked
 * by SDKUtils.
 */
package com.yq.sdk.common.utils;

import android.app.Activity;

import java.util.LinkedList;

/**
 * Activity 相关工具类，与框架共用 com.yq.fm.sdk.utils.ActivityUtils
 */
public class ActivityUtils extends com.yq.fm.sdk.utils.ActivityUtils {

    /**
     * 最上层的、未关闭的 Activity，没有时返回 null
     */
    public static Activity getTopActivity() {
        LinkedList<Activity> activityList = SDKUtils.getActivityList();
        // Walks from the newest entry down, skipping activities that are finishing or destroyed
        // but still listed. Example: with [A, B] and B finishing, A is returned.
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity activity = activityList.get(i);
            if (isActivityAlive(activity)) {
                return activity;
            }
        }
        return null;
    }
}
