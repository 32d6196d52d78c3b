/*
 * Helpers that query the package manager for this app's activities and act on the activity list
 * kept by SDKUtils. They find the launcher activity, switch from a splash activity to the game
 * activity, finish every tracked activity and test whether an activity can still be used.
 */
package com.yq.fm.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 相关工具类
 */
public class ActivityUtils {

    /**
     * Protected so that subclasses such as com.yq.sdk.common.utils.ActivityUtils can extend this
     * class and inherit its static helpers.
     */
    protected ActivityUtils() {
    }

    /**
     * 获取应用的启动 Activity（清单里 MAIN + LAUNCHER 的第一个 Activity）
     *
     * @return 类名，没有时返回空字符串
     */
    public static String getLauncherActivity() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Restricting the query to this package keeps other apps' activities out of the result.
        // SDKUtils.getApp returns null before SDKUtils.init has run.
        intent.setPackage(SDKUtils.getApp().getPackageName());
        List<ResolveInfo> infos = SDKUtils.getApp().getPackageManager().queryIntentActivities(intent, 0);
        if (infos == null || infos.isEmpty()) {
            return "";
        }
        // When several activities match, the first one in resolve order is used.
        return infos.get(0).activityInfo.name;
    }

    /**
     * 从闪屏界面跳转到游戏的 Activity 并关闭闪屏界面。
     * 游戏的 Activity 是清单里声明了 MAIN action 的 Activity 中，除当前 Activity 以外的第一个。
     */
    public static void jumpGameActivity(Activity activity) {
        // Unlike getLauncherActivity this query adds no LAUNCHER category, so any activity of the
        // package with a MAIN intent filter is a candidate.
        Intent query = new Intent(Intent.ACTION_MAIN, null);
        query.setPackage(activity.getPackageName());
        List<ResolveInfo> infos = activity.getPackageManager().queryIntentActivities(query, 0);
        String gameActivity = null;
        if (infos != null) {
            for (ResolveInfo info : infos) {
                // Example: the MAIN activities are [Splash, Game] and the caller is Splash, so
                // Game is picked. If Splash is the only one, gameActivity stays null and nothing
                // is started.
                if (!info.activityInfo.name.equals(activity.getClass().getName())) {
                    gameActivity = info.activityInfo.name;
                    break;
                }
            }
        }
        LogUtils.w("jumpGameActivity", activity.getClass().getName() + " -> " + gameActivity);
        if (gameActivity == null) {
            LogUtils.e("jumpGameActivity", "没有找到游戏的Activity");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, gameActivity);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 关闭所有 Activity，从最上层开始
     */
    public static void finishAllActivities() {
        // Works on a copy because onActivityDestroyed removes entries from the live list as the
        // activities go away.
        List<Activity> activityList = new ArrayList<>(SDKUtils.getActivityList());
        for (int i = activityList.size() - 1; i >= 0; i--) {
            activityList.get(i).finish();
        }
    }

    /**
     * Activity 不为空且没有关闭或销毁
     */
    public static boolean isActivityAlive(final Activity activity) {
        // Activity.isDestroyed needs API level 17 or higher.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
