/*
 * Verifies at runtime that the host app's manifest declares what the SDK needs. The singleton's
 * constructor caches all declared activity class names from PackageManager once.
 * checkActivitiesConfig tests a caller's list against that cache, while isSDKManifestOK queries
 * requested permissions afresh and compares them with YQConstant.PERMISSIONS. Missing entries are
 * logged and shown as long toasts, and both checks return false on any exception.
 */
package com.yq.sdk.common.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.yq.sdk.common.constant.YQConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SDKCheckUtils {

    private static SDKCheckUtils instance;
    /**
     * Static and filled only by the constructor, so activities are read once per process. A failed
     * package lookup leaves it null, and a failure while listing leaves it empty.
     */
    private static List<String> mActivityLists;

    private SDKCheckUtils() {
        getAllActivityNamesFromAndroidManifest();
    }

    /**
     * The first call needs SDKUtils.getApp() to return a context, because the constructor reads
     * the package from it.
     */
    public static SDKCheckUtils getInstance() {
        if (instance == null) {
            synchronized (SDKCheckUtils.class) {
                if (instance == null) {
                    instance = new SDKCheckUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 检测所有的Activity
     */
    private void getAllActivityNamesFromAndroidManifest() {
        Context context = SDKUtils.getApp();
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activityInfos = packageInfo.activities;
            if (mActivityLists == null) {
                mActivityLists = new ArrayList<>();
            } else {
                mActivityLists.clear();
            }
            // activities is null for a package that declares none; the NullPointerException is
            // caught and the list stays empty.
            for (ActivityInfo activityInfo : activityInfos) {
                mActivityLists.add(activityInfo.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSDKManifestOK(Context context) {
        boolean isAllOk = false;
        // A null context returns false. Otherwise the result starts true, and each missing
        // permission turns it false.
        if (context == null) {
            return isAllOk;
        } else {
            isAllOk = true;
        }
        LogUtils.v("↓↓↓开始检查AndroidManifest.xml配置↓↓↓");
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            //获取配置权限
            String[] permissions = packageInfo.requestedPermissions;
            List<String> permissionList = Arrays.asList(permissions);
            // Every missing permission is reported, not just the first; two missing entries give
            // two logs and two toasts before false is returned.
            for (String permission : YQConstant.PERMISSIONS) {
                if (!permissionList.contains(permission)) {
                    isAllOk = false;
                    LogUtils.e("AndroidManifest.xml配置缺少" + permission);
                    ToastUtils.showLongToast("AndroidManifest.xml配置缺少" + permission);
                }
            }
            //获取配置的Activity
            ActivityInfo[] activityInfos = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities;
            List<String> activityNames = new ArrayList<>();
            for (ActivityInfo activityInfo : activityInfos) {
                activityNames.add(activityInfo.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a failed package lookup, fails the whole check regardless of
            // what was found so far.
            return false;
        }
        LogUtils.v("↑↑↑结束检查AndroidManifest.xml配置↑↑↑ 检查结果：" + isAllOk);
        return isAllOk;
    }

    /**
     * Compares against the list cached at construction, not against a fresh PackageManager query.
     */
    public boolean checkActivitiesConfig(@NonNull Context context, @NonNull String[] customActivityNames) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        try {
            // An empty or missing cache is thrown and then caught below, so the method returns
            // false.
            if (mActivityLists == null || mActivityLists.size() <= 0) {
                throw new RuntimeException("从AndroidManifest.xml获取到的activity数量为0，请检查AndroidManifest.xml");
            }
            // Names must match ActivityInfo.name exactly, which is the fully qualified class name.
            // The loop stops at the first missing name, so only that one is reported, and an empty
            // array returns true.
            for (String name : customActivityNames) {
                if (!mActivityLists.contains(name)) {
                    LogUtils.w("AndroidManifest.xml配置缺少:" + name);
                    ToastUtils.showLongToast("AndroidManifest.xml配置缺少:" + name);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
