/*
 * Extends the framework permission helper with a shortcut for the SDK's own permission list and
 * with a rationale listener that leaves out the Context.
 */
package com.yq.sdk.common.utils;

import android.content.Context;

import com.yq.sdk.common.constant.YQConstant;

import java.util.List;

/**
 * 动态权限工具类，申请流程与框架共用 com.yq.fm.sdk.permission.PermissionUtils；
 * 这里的 OnRationaleListener 只接收 ShouldRequest。
 */
public class PermissionUtils extends com.yq.fm.sdk.permission.PermissionUtils {

    /**
     * Private, so no instances are made; the helpers are used statically.
     */
    private PermissionUtils() {
    }

    /**
     * YQ SDK 需要的权限（YQConstant.PERMISSIONS）中尚未授予的权限
     */
    public static List<String> getYQSDKDeniedPermissions() {
        // getDenied is inherited from the framework PermissionUtils.
        return getDenied(YQConstant.PERMISSIONS);
    }

    public interface OnRationaleListener extends com.yq.fm.sdk.permission.PermissionUtils.OnRationaleListener {

        void rationale(ShouldRequest shouldRequest);

        /**
         * This default method implements the framework's two-argument rationale by dropping the
         * Context. Implementers write only rationale(ShouldRequest), and the listener can still be
         * passed wherever the framework listener type is expected.
         */
        @Override
        default void rationale(Context context, ShouldRequest shouldRequest) {
            rationale(shouldRequest);
        }
    }
}
