/*
 * Requests runtime permissions through PermissionUtils and sorts a denial into one of several
 * reactions: the denied callback with a filtered list, a system-dialog warning from YQSdk, or a
 * settings dialog whose confirm exits the SDK. Permissions listed in
 * YQConstant.PERMISSION_NEED_SEETING are split out by two private filters, so they lead to the
 * warning instead of the denied callback. request and requestAgain carry the same decision tree
 * and both use DialogHelper's rationale dialog. One filter edits the list it is given, so the
 * order in which the two filters run matters.
 */
package com.yq.sdk.common.helper;

import android.app.Activity;

import com.yq.sdk.common.YQSdk;
import com.yq.sdk.common.constant.YQConstant;
import com.yq.sdk.common.utils.LogUtils;
import com.yq.sdk.common.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * All members are static and the class keeps no state between requests.
 */
public class PermissionHelper {

    /**
     * Both listeners are dereferenced without null checks, so they must be non-null; the activity
     * is used only by the dialogs shown after a denial.
     */
    public static void request(final Activity activity,
                               final OnPermissionGrantedListener grantedListener,
                               final OnPermissionDeniedListener deniedListener,
                               final String... permissions) {
        // 当前申请的权限
        LogUtils.d("当前申请的权限", permissions);
        // permission, rationale and callback only configure the request; request() at the end of
        // the chain is what starts it.
        PermissionUtils.permission(permissions)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(ShouldRequest shouldRequest) {
                        // The user's answer in the dialog, passed through ShouldRequest, decides
                        // whether PermissionUtils asks again.
                        DialogHelper.showRationaleDialog(shouldRequest);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {

                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        LogUtils.i("onGranted:" + permissionsGranted);
                        // The granted names are only logged; grantedListener receives no list.
                        grantedListener.onPermissionGranted();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        LogUtils.i("permissionsDeniedForever", permissionsDeniedForever);
                        LogUtils.i("permissionsDenied:", permissionsDenied);

                        // 第一步，先判断哪些是被拒绝的权限，哪些是被永久拒绝的权限
                        if (permissionsDenied != null && permissionsDenied.size() > 0) {

                            // 第二步，在判断被拒绝的权限里面是否包含需要在系统设置内手动操作的权限
                            List<String> permissionDeniedList = removeSettingPermissions(permissionsDenied);
                            // permissionsDenied itself has now lost its setting permissions,
                            // because removeSettingPermissions edits the list in place.
                            LogUtils.w("移除需要手动设置的权限后：", permissionDeniedList);
                            // With S standing for a setting permission, denied [CAMERA, S] leaves
                            // [CAMERA], which goes to deniedListener; denied [S] alone leaves [],
                            // which shows the warning dialog.
                            if (null != permissionDeniedList && permissionDeniedList.size() > 0) {

                                // Setting permissions are left out of what deniedListener sees in
                                // this branch.
                                deniedListener.onPermissionDenied(permissionDeniedList);

                            } else {

                                // 此时，就没有离开app弹框而被拒绝的权限了，就需要提示打开系统弹框权限了
                                YQSdk.getInstance().showWarningSystemDialogPermissionDialog(activity);

                            }

                        } else if (!permissionsDeniedForever.isEmpty()) {

                            // 此时是有被永久拒绝的权限，如果这些里面和需要在app内处理的权限做下对比

                            // 取到需要在app内打开的权限
                            List<String> systemDialogPermission = getSettingPermissionsInApp(permissionsDeniedForever);


                            // 如果上面需要在app内打开的权限一致，则提示去系统中手动打开，否则提示【获取所有权限】
                            List<String> permissionDeniedForeverList = removeSettingPermissions(permissionsDeniedForever);

                            // An empty result means every forever-denied permission was a setting
                            // permission. systemDialogPermission was taken before
                            // removeSettingPermissions stripped those entries from the same list;
                            // swapping the two calls would leave it empty.
                            if (permissionDeniedForeverList.size() <= 0) {

                                // 此时的区别是，当存在需要在app内操作的权限的时候，弹框去app内打开，否则告知连文件读取权限都无法获取！
                                LogUtils.d("yq sdk ==>", "permissionsDeniedForever: " + permissionDeniedForeverList.size(),
                                        "systemDialogPermission:" + systemDialogPermission.size());
                                // For forever-denied [S], systemDialogPermission is [S] and the
                                // filtered list is [], so the warning dialog is shown.
                                if (systemDialogPermission.size() > 0)
                                    YQSdk.getInstance().showWarningSystemDialogPermissionDialog(activity);
                                else
                                    deniedListener.onPermissionDenied(permissionsDenied);

                            } else {
                                // 存在被永久拒绝的权限,则需要手动去应用也界面设置
                                DialogHelper.showOpenAppSettingDialog(activity, new DialogHelper.DialogListener() {
                                    @Override
                                    public void onConfirmListener() {
                                        LogUtils.d("手动到设置界面设置权限");
                                        // Confirming ends the SDK through exit(); the dialog
                                        // offers no way to continue without the permission.
                                        YQSdk.getInstance().exit();
                                    }

                                    @Override
                                    public void onCancelListener() {
                                        LogUtils.d("手动到设置界面设置权限");
                                        // DialogHelper never calls this callback, but it exits the
                                        // same way as confirm.
                                        YQSdk.getInstance().exit();
                                    }
                                });
                            }
                        } else {

                            // 没有被拒绝的权,回调：onPermissionGranted
                            grantedListener.onPermissionGranted();

                        }
                    }


                }).request();
    }


    /**
     * 再次申请权限
     */
    public static void requestAgain(final Activity activity,
                                    final OnPermissionGrantedListener grantedListener,
                                    final OnPermissionDeniedListener deniedListener,
                                    final String... permissions) {
        // 当前申请的权限
        LogUtils.d("当前申请的权限", permissions);
        // Same flow as request, branch for branch; a change to either decision tree needs the same
        // change in the other.
        PermissionUtils.permission(permissions)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(ShouldRequest shouldRequest) {
                        DialogHelper.showRationaleDialog(shouldRequest);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {

                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        LogUtils.i("onGranted:" + permissionsGranted);
                        grantedListener.onPermissionGranted();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        LogUtils.i("permissionsDeniedForever", permissionsDeniedForever);
                        LogUtils.i("permissionsDenied:", permissionsDenied);

                        // 第一步，先判断哪些是被拒绝的权限，哪些是被永久拒绝的权限
                        if (permissionsDenied != null && permissionsDenied.size() > 0) {

                            // 第二步，在判断被拒绝的权限里面是否包含需要在系统设置内手动操作的权限
                            List<String> permissionDeniedList = removeSettingPermissions(permissionsDenied);
                            LogUtils.w("移除需要手动设置的权限后：", permissionDeniedList);
                            if (null != permissionDeniedList && permissionDeniedList.size() > 0) {

                                // As in request, only the non-setting denied permissions reach
                                // deniedListener.
                                deniedListener.onPermissionDenied(permissionDeniedList);

                            } else {

                                // 此时，就没有离开app弹框而被拒绝的权限了，就需要提示打开系统弹框权限了
                                YQSdk.getInstance().showWarningSystemDialogPermissionDialog(activity);

                            }

                        } else if (!permissionsDeniedForever.isEmpty()) {

                            // 此时是有被永久拒绝的权限，如果这些里面和需要在app内处理的权限做下对比

                            // 取到需要在app内打开的权限
                            List<String> systemDialogPermission = getSettingPermissionsInApp(permissionsDeniedForever);


                            // 如果上面需要在app内打开的权限一致，则提示去系统中手动打开，否则提示【获取所有权限】
                            List<String> permissionDeniedForeverList = removeSettingPermissions(permissionsDeniedForever);

                            // systemDialogPermission again comes from the forever-denied list
                            // before removeSettingPermissions edits it in place.
                            if (permissionDeniedForeverList.size() <= 0) {

                                // 此时的区别是，当存在需要在app内操作的权限的时候，弹框去app内打开，否则告知连文件读取权限都无法获取！
                                LogUtils.d("yq sdk ==>", "permissionsDeniedForever: " + permissionDeniedForeverList.size(),
                                        "systemDialogPermission:" + systemDialogPermission.size());
                                if (systemDialogPermission.size() > 0)
                                    YQSdk.getInstance().showWarningSystemDialogPermissionDialog(activity);
                                else
                                    deniedListener.onPermissionDenied(permissionsDenied);

                            } else {
                                // 存在被永久拒绝的权限,则需要手动去应用也界面设置
                                DialogHelper.showOpenAppSettingDialog(activity, new DialogHelper.DialogListener() {
                                    @Override
                                    public void onConfirmListener() {
                                        LogUtils.d("手动到设置界面设置权限");
                                        // Confirming the settings dialog exits the SDK, as in
                                        // request.
                                        YQSdk.getInstance().exit();
                                    }

                                    @Override
                                    public void onCancelListener() {
                                        LogUtils.d("手动到设置界面设置权限");
                                        YQSdk.getInstance().exit();
                                    }
                                });
                            }
                        } else {

                            // 没有被拒绝的权,回调：onPermissionGranted
                            grantedListener.onPermissionGranted();

                        }
                    }


                }).request();
    }


    /**
     * 从列表中移除需要手动设置的权限（直接修改传入的列表）
     *
     * @return 不含需要手动设置的权限的列表，传入为空时返回新的空列表
     */
    private static List<String> removeSettingPermissions(List<String> permissions) {
        // The caller's list is edited through the iterator, which a for-each removal would not
        // allow; that list must support remove().
        if (null != permissions && permissions.size() > 0) {
            for (Iterator<String> iterator = permissions.iterator(); iterator.hasNext(); ) {
                String permission = iterator.next();
                // Matching is by exact string, and Arrays.asList wraps the constant array again on
                // every element.
                if (Arrays.asList(YQConstant.PERMISSION_NEED_SEETING).contains(permission)) {
                    iterator.remove();
                }
            }
        } else {
            // Null or empty input yields a fresh empty list, so callers may call size() on the
            // result without a null check.
            permissions = new ArrayList<>();
        }
        return permissions;
    }

    /**
     * 获取需要手动设置的权限
     */
    private static List<String> getSettingPermissionsInApp(List<String> permissions) {
        // Builds a new list and leaves the input untouched; input order and duplicates are kept.
        List<String> settingPermissions;
        if (null != permissions && permissions.size() > 0) {
            settingPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (Arrays.asList(YQConstant.PERMISSION_NEED_SEETING).contains(permission)) {
                    settingPermissions.add(permission);
                }
            }
        } else {
            settingPermissions = new ArrayList<>();
        }

        return settingPermissions;

    }


    /**
     * Fired when PermissionUtils reports all granted, or when a denial leaves nothing denied.
     */
    public interface OnPermissionGrantedListener {
        void onPermissionGranted();
    }

    /**
     * Receives the denied permissions with setting permissions filtered out.
     */
    public interface OnPermissionDeniedListener {
        void onPermissionDenied(List<String> permission);
    }

}
