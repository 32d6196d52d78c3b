/*
 * Collects the permissions to ask for, skips those already granted, and asks for the rest from a
 * TransActivity. The activity's delegate first offers a rationale, then sorts the outcome into
 * granted, denied and denied-forever lists for the callback. The four lists are rebuilt on each
 * request(), while the rationale listener and callback are cleared after their first use, so each
 * fires at most once per instance. On API levels below 23, every permission counts as granted
 * without a prompt. Static helpers report which manifest or YQFMConstants permissions are still
 * missing.
 */
package com.yq.fm.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.yq.fm.sdk.activity.TransActivity;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.SDKUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 动态权限工具类：
 * PermissionUtils.permission(...).rationale(...).callback(...).request()
 * 未授予的权限通过透明的 TransActivity 向系统申请；申请前若系统要求说明（shouldShowRequestPermissionRationale），
 * 先交给 OnRationaleListener，由 ShouldRequest.again 决定是否继续申请。
 * 结果中：permissionsDenied 为被拒绝、仍可再次申请的权限；permissionsDeniedForever 为被拒绝且系统不再提示说明的权限。
 */
public class PermissionUtils {

    /**
     * LinkedHashSet drops duplicate names while keeping the order in which they were given.
     */
    private final Set<String> mPermissions = new LinkedHashSet<>();
    private OnRationaleListener mOnRationaleListener;
    private FullCallback mFullCallback;

    private List<String> mPermissionsRequest;
    private List<String> mPermissionsGranted;
    private List<String> mPermissionsDenied;
    private List<String> mPermissionsDeniedForever;

    protected PermissionUtils(final String... permissions) {
        if (permissions != null) {
            // A null varargs array leaves the set empty; request() then reports onGranted with an
            // empty list.
            mPermissions.addAll(Arrays.asList(permissions));
        }
    }

    /**
     * 设置要申请的权限
     */
    public static PermissionUtils permission(final String... permissions) {
        return new PermissionUtils(permissions);
    }

    /**
     * 权限是否已授予
     */
    public static boolean isGranted(final String permission) {
        // Below Android 6.0 (API 23), permissions are granted at install time, so every permission
        // counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(SDKUtils.getApp(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 清单中声明的、尚未授予的权限
     */
    public static List<String> getDeniedPermissions() {
        List<String> denied = new ArrayList<>();
        try {
            Context app = SDKUtils.getApp();
            // GET_PERMISSIONS fills requestedPermissions with the manifest's uses-permission
            // entries; it is null when none are declared.
            PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                denied.addAll(getDenied(packageInfo.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the result is an empty list rather than an error.
            e.printStackTrace();
        }
        return denied;
    }

    /**
     * 框架需要的权限（YQFMConstants.SDK_PERMISSIONS）中尚未授予的权限
     */
    public static List<String> getYQFMDeniedPermissions() {
        return getDenied(YQFMConstants.SDK_PERMISSIONS);
    }

    protected static List<String> getDenied(final String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // contains() keeps the result free of duplicates when the input array repeats a name.
            if (!isGranted(permission) && !denied.contains(permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public PermissionUtils rationale(final OnRationaleListener listener) {
        mOnRationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(final FullCallback callback) {
        mFullCallback = callback;
        return this;
    }

    /**
     * 开始申请
     */
    public void request() {
        // Fresh lists on every call keep the results of an earlier request out of this one.
        mPermissionsRequest = new ArrayList<>();
        mPermissionsGranted = new ArrayList<>();
        mPermissionsDenied = new ArrayList<>();
        mPermissionsDeniedForever = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mPermissionsGranted.addAll(mPermissions);
            requestCallback();
            return;
        }
        for (String permission : mPermissions) {
            if (isGranted(permission)) {
                mPermissionsGranted.add(permission);
            } else {
                mPermissionsRequest.add(permission);
            }
        }
        // When everything is already granted, no activity is started and the callback gets
        // onGranted right away.
        if (mPermissionsRequest.isEmpty()) {
            requestCallback();
            return;
        }
        LogUtils.d("PermissionUtils request", mPermissionsRequest);
        // The request and the rationale run inside TransActivity because requestPermissions needs
        // an Activity, while this code only has the application context.
        TransActivity.start(SDKUtils.getApp(), new TransActivity.TransActivityDelegate() {
            @Override
            public void onCreated(Activity activity) {
                // When a rationale is shown, the request waits for ShouldRequest.again instead of
                // starting here.
                if (!rationale(activity)) {
                    requestPermissions(activity);
                }
            }

            @Override
            public void onRequestPermissionsResult(Activity activity) {
                getPermissionsStatus(activity);
                requestCallback();
            }
        });
    }

    private void requestPermissions(final Activity activity) {
        // The outcome arrives through the delegate's onRequestPermissionsResult, which rereads the
        // state of each permission.
        activity.requestPermissions(mPermissionsRequest.toArray(new String[mPermissionsRequest.size()]),
                TransActivity.REQUEST_CODE_PERMISSION);
    }

    /**
     * 有需要说明的权限时，先交给 OnRationaleListener
     *
     * @return 是否交给了 OnRationaleListener
     */
    private boolean rationale(final Activity activity) {
        // Without a listener, no rationale is shown and the permissions are requested at once.
        if (mOnRationaleListener == null) {
            return false;
        }
        for (String permission : mPermissionsRequest) {
            // One permission needing an explanation is enough: the listener is called once for the
            // whole request, not once per permission.
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                OnRationaleListener listener = mOnRationaleListener;
                // Cleared before use, so a later onCreated on this instance requests directly
                // instead of showing the rationale again.
                mOnRationaleListener = null;
                listener.rationale(activity, new OnRationaleListener.ShouldRequest() {
                    @Override
                    public void again(boolean again) {
                        if (again) {
                            requestPermissions(activity);
                        } else {
                            // Declining still reports results; since nothing was asked, ungranted
                            // permissions that need a rationale land in permissionsDenied.
                            // finish() is called here because no permission request was made.
                            getPermissionsStatus(activity);
                            requestCallback();
                            activity.finish();
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * A permission that is still ungranted but still shows a rationale can be asked again; one
     * with no rationale is counted as denied forever.
     */
    private void getPermissionsStatus(final Activity activity) {
        for (String permission : mPermissionsRequest) {
            if (isGranted(permission)) {
                mPermissionsGranted.add(permission);
            } else if (activity.shouldShowRequestPermissionRationale(permission)) {
                mPermissionsDenied.add(permission);
            } else {
                mPermissionsDeniedForever.add(permission);
            }
        }
    }

    private void requestCallback() {
        if (mFullCallback == null) {
            return;
        }
        // The callback is taken and cleared first, so it runs at most once for this instance; a
        // second request() without a new callback() reports nothing.
        FullCallback callback = mFullCallback;
        mFullCallback = null;
        // Any denied permission, forever or not, turns the result into onDenied, which receives no
        // list of the granted ones.
        if (mPermissionsDenied.isEmpty() && mPermissionsDeniedForever.isEmpty()) {
            callback.onGranted(mPermissionsGranted);
        } else {
            callback.onDenied(mPermissionsDeniedForever, mPermissionsDenied);
        }
    }

    /**
     * 申请前需要向用户说明时回调
     */
    public interface OnRationaleListener {

        /**
         * The context is the TransActivity. Until shouldRequest.again is called, nothing is
         * requested and no result is reported.
         */
        void rationale(Context context, ShouldRequest shouldRequest);

        interface ShouldRequest {
            /**
             * @param again true 继续申请，false 放弃申请并返回结果
             */
            void again(boolean again);
        }
    }

    /**
     * 申请结果回调
     */
    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        /**
         * The forever-denied list comes first in the argument order.
         */
        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }
}
