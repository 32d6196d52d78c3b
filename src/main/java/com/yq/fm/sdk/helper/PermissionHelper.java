/*
 * Requests runtime permissions through PermissionUtils and turns its full callback into one of
 * three outcomes: the granted listener, the denied listener with the ordinary denials, or a
 * dialog. The two private helpers split permissions listed in
 * YQFMConstants.PERMISSION_NEED_SEETING out of the denied lists. When only such permissions were
 * denied, the SDK's warning dialog is shown in place of a denial report. Permanent denials of
 * other permissions open the app-settings prompt from PermissionDialogHelper, whose confirm exits
 * the game through YQFMGameCenter. request and requestAgain follow the same decision path; they
 * differ only in the extra log line in request's rationale hook.
 */
package com.yq.fm.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.yq.fm.sdk.YQFMGameCenter;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.permission.PermissionUtils;
import com.yq.fm.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PermissionHelper {
          /**
     * 权限申请
     */
   public interface OnPermissionGrantedListener {
        /**
         * All specified permissions granted
         */
        void onPermissionGranted();
      }

                             public interface OnPermissionDeniedListener {
        /**
         * Permission denied
         */
        void onPermissionDenied(List<String> permissionsDenied);
      }

                             /**
                              * Both listeners are called without null checks, so callers must pass
                              * non-null ones. Exactly one outcome is reached per callback: a
                              * listener, the warning dialog, or the settings prompt.
                              */
                             public static void request(final Activity activity, final OnPermissionGrantedListener grantedListener, final OnPermissionDeniedListener deniedListener, String... permissions) {
                                                        LogUtils.d("当前申请的权限", permissions);
                                                        // The builder chain is configured with the rationale
                                                        // hook and the callback before request() starts the
                                                        // request at the end.
                                                        PermissionUtils.permission(permissions).rationale(new PermissionUtils.OnRationaleListener() {
                                    @Override
                                    public void rationale(Context context, ShouldRequest shouldRequest) {
                                                                           Log.w("yqfm sdk ==> ", "PermissionHelper -> request OnRationaleListener.rationale");
                                                                           // The rationale step is answered only when the user
                                                                           // confirms the dialog, which calls
                                                                           // shouldRequest.again(true).
                                                                           PermissionDialogHelper.showRationaleDialog(context, shouldRequest);
                                                                                                                          }
                                            })
                                            .callback(new PermissionUtils.FullCallback() {
                                    @Override
                                    public void onGranted(List<String> granted) {
                                                        // Granted means the callback reported everything
                                                        // granted; the granted list itself is only logged,
                                                        // not passed on.
                                                        LogUtils.i("onGranted:" + granted);
                                        //权限全部给了，或者没有危险权限
                                        grantedListener.onPermissionGranted();
                                                                            }

                                    @Override
                                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                                        // permissionsDenied is checked before
                                                        // permissionsDeniedForever, so ordinary denials take
                                                        // priority over permanent ones when both occur.
                                                        LogUtils.i("permissionsDeniedForever", permissionsDeniedForever);
                                                        LogUtils.i("permissionsDenied:", permissionsDenied);
                                        //表示有权限没有给过
                                        if (permissionsDenied != null && permissionsDenied.size() > 0) {
                                                                           //一些权限需要手动到设置界面授权，先从拒绝列表中移除
                                                                           List<String> ordinaryDenied = removeSettingPermissions(permissionsDenied);
                                                                           // removeSettingPermissions strips settings-only
                                                                           // entries out of permissionsDenied itself and
                                                                           // returns that same list. Example: denied [P, S]
                                                                           // with S listed in PERMISSION_NEED_SEETING leaves
                                                                           // [P], and onPermissionDenied receives [P].
                                                                           LogUtils.w("移除需要手动设置的权限后：", ordinaryDenied);
                                                                           //如果移除掉后，还有被拒绝的权限，那么说明这个权限被拒绝了
                                                                            if (ordinaryDenied != null && ordinaryDenied.size() > 0) {
                                                                                                        deniedListener.onPermissionDenied(ordinaryDenied);
                                                                            } else {
                                                                                         //被拒绝的都是需要手动设置的权限
                                                                                         YQFMSDK.getInstance().showWarningSystemDialogPermissionDialog(activity);
                                                                                                                                                     }
                                                                                                                                                                           }
                                        //表示有勾选了不在询问的权限
                                         else if (!permissionsDeniedForever.isEmpty()) {
                                                                                      //区分需要手动设置的权限和其余永久拒绝的权限
                                                                                      List<String> systemDialogPermission = getSettingPermissionsInApp(permissionsDeniedForever);
                                                                                      // getSettingPermissionsInApp must run before this
                                                                                      // call, because removeSettingPermissions deletes the
                                                                                      // settings entries from permissionsDeniedForever in
                                                                                      // place. In the other order the settings list would
                                                                                      // come back empty.
                                                                                      List<String> ordinaryDeniedForever = removeSettingPermissions(permissionsDeniedForever);
                                             //永久拒绝的都是需要手动设置的权限
                                             if (ordinaryDeniedForever.size() <= 0) {
                                                                                               // Reaching here means every permanent denial was a
                                                                                               // settings permission; the log records both counts.
                                                                                               LogUtils.d("yqfm sdk ==> ", "permissionsDeniedForever: " + ordinaryDeniedForever.size(),
                                                                                                      "systemDialogPermission:" + systemDialogPermission.size());
                                   // Example: permanently denied [S] gives systemDialogPermission
                                   // [S] and ordinaryDeniedForever [], so the SDK warning dialog
                                   // is shown.
                                   if (systemDialogPermission.size() > 0) {
                                                            YQFMSDK.getInstance().showWarningSystemDialogPermissionDialog(activity);
                         }else {
                                   //权限被禁用了
                                   deniedListener.onPermissionDenied(permissionsDenied);
                          }
                             } else {
                             //还有其他永久拒绝的权限，提示用户手动到设置界面授权
                             PermissionDialogHelper.showOpenAppSettingDialog(activity, new PermissionDialogHelper.DialogListener() {
                                                         //需要把游戏关闭掉
                                                         @Override
                                                         public void onCancelListener() {
                                                                                      // Never called by showOpenAppSettingDialog, which
                                                                                      // only fires confirm; it is implemented because the
                                                                                      // interface requires it.
                                                                                      LogUtils.d("手动到设置界面设置权限");
                                                                                      YQFMGameCenter.exit();
                                                                                                          }

                                                         @Override
                                                         public void onConfirmListener() {
                                                                                      // Confirming the settings prompt exits the game. If
                                                                                      // the activity is no longer alive, the prompt is
                                                                                      // skipped, and neither this listener nor the exit
                                                                                      // runs.
                                                                                      LogUtils.d("手动到设置界面设置权限");
                                                                          YQFMGameCenter.exit();
                                             }
                                              });
                              }
                                }
                                                                                      //表示权限已全部获得
                                 else {
                         //权限全部给了，或者没有危险权限
                         grantedListener.onPermissionGranted();
                            }
                                            }
                                                                                          })
                              .request();

                                                                                      }

                             /**
                              * Same decision path as request: the same listeners, the same split
                              * of settings permissions, the same dialogs. The only difference is
                              * that the rationale hook is not logged.
                              */
                             public static void requestAgain(final Activity activity, final OnPermissionGrantedListener grantedListener, final OnPermissionDeniedListener deniedListener, String... permissions) {
                                                             LogUtils.d("当前申请的权限", permissions);
                                                             PermissionUtils.permission(permissions).rationale(new PermissionUtils.OnRationaleListener() {
                                        @Override
                                        public void rationale(Context context, ShouldRequest shouldRequest) {
                                                                               // Same as in request: the rationale step continues
                                                                               // only when the user confirms the dialog.
                                                                               PermissionDialogHelper.showRationaleDialog(context, shouldRequest);
                                                                                                                              }
                                                })
                                                .callback(new PermissionUtils.FullCallback() {
                                        @Override
                                        public void onGranted(List<String> granted) {
                                                            LogUtils.i("onGranted:" + granted);
                                            //权限全部给了，或者没有危险权限
                                            grantedListener.onPermissionGranted();
                                                                                }

                                        @Override
                                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                                            LogUtils.i("permissionsDeniedForever", permissionsDeniedForever);
                                                            LogUtils.i("permissionsDenied:", permissionsDenied);
                                             // Ordinary denials are handled first, as in request;
                                             // permanent denials are looked at only when this list
                                             // is null or empty.
                                             if (permissionsDenied != null && permissionsDenied.size() > 0) {
                                                                               //一些权限需要手动到设置界面授权，先从拒绝列表中移除
                                                                               List<String> ordinaryDenied = removeSettingPermissions(permissionsDenied);
                                                                               // permissionsDenied has now had its settings entries
                                                                               // removed in place; ordinaryDenied is that same
                                                                               // list.
                                                                               LogUtils.w("移除需要手动设置的权限后：", ordinaryDenied);
                                                                                   if (ordinaryDenied != null && ordinaryDenied.size() > 0) {
                                                                                                                deniedListener.onPermissionDenied(ordinaryDenied);
                                                              } else {
                                                                       // Every remaining denial was a settings permission,
                                                                       // so the SDK warning dialog replaces a denial
                                                                       // report.
                                                                       YQFMSDK.getInstance().showWarningSystemDialogPermissionDialog(activity);
                                             }
                                                                                                                 }
                                            else if (!permissionsDeniedForever.isEmpty()) {
                                                List<String> systemDialogPermission = getSettingPermissionsInApp(permissionsDeniedForever);
                                                // Must follow the getSettingPermissionsInApp call
                                                // above, because this removal changes
                                                // permissionsDeniedForever in place.
                                                List<String> ordinaryDeniedForever = removeSettingPermissions(permissionsDeniedForever);
                                                                                     //永久拒绝的都是需要手动设置的权限
                                                                                     if (ordinaryDeniedForever.size() <= 0) {
                                                                                                                           LogUtils.d("yqfm sdk ==> ", "permissionsDeniedForever: " + ordinaryDeniedForever.size(),
                                                                                                                                                      "systemDialogPermission:" + systemDialogPermission.size());
                                                                                                   // A non-empty settings list means the permanent
                                                                                                   // denials were all settings permissions, so the
                                                                                                   // warning dialog is shown.
                                                                                                   if (systemDialogPermission.size() > 0) {
                                                                                                                               YQFMSDK.getInstance().showWarningSystemDialogPermissionDialog(activity);
                                                        } else {
                                                                 //权限被禁用了
                                                                deniedListener.onPermissionDenied(permissionsDenied);
                                      }
                                            } else {
                                         //还有其他永久拒绝的权限，提示用户手动到设置界面授权
                                         PermissionDialogHelper.showOpenAppSettingDialog(activity, new PermissionDialogHelper.DialogListener() {
                                                 //需要把游戏关闭掉
                                                 @Override
                                                 public void onCancelListener() {
                                                                              LogUtils.d("手动到设置界面设置权限");
                                                                              // Not called by the settings prompt, which only
                                                                              // reports confirm.
                                                                              YQFMGameCenter.exit();
                                                              }

                              @Override
                              public void onConfirmListener() {
                                                             LogUtils.d("手动到设置界面设置权限");
                                                             // Confirming exits the game through YQFMGameCenter,
                                                             // as in request.
                                                             YQFMGameCenter.exit();
                                                             }
                                                     });
                                                 }
                                           }
                                                                                                                    //表示权限已全部获得
                                     else {
                                       //权限全部给了，或者没有危险权限
                             grantedListener.onPermissionGranted();
                          }
                                                          }
                                                })
                                    .request();

                                                             }

    /**
     * 去除需要手动设置权限
     *
     * @param permissionsDenied Denied list
     */
       private static List<String> removeSettingPermissions(List<String> permissionsDenied) {
                                                            // Never returns null. Non-empty input is filtered in
                                                            // place and returned as the same list object; null
                                                            // or empty input yields a new empty ArrayList.
                                                            List<String> ordinaryDenied = null;
                                                            if (permissionsDenied != null && permissionsDenied.size() > 0) {
                       //有些权限，需要手动到应用启动设置界面上设置，需要从里面移除
                         ordinaryDenied = permissionsDenied;
                         // An explicit Iterator is used because removing inside a for-each loop
                         // would throw ConcurrentModificationException. The input list must
                         // support removal.
                         Iterator<String> iterator = permissionsDenied.iterator();
                         while (iterator.hasNext()) {
                         //表示需要手动到应用启动设置界面的权限
                          if (Arrays.asList(YQFMConstants.PERMISSION_NEED_SEETING).contains(iterator.next())) {
                                                                                                // Example: [P, S, S2] with S and S2 listed becomes
                                                                                                // [P] in place; duplicates of a listed permission
                                                                                                // are all removed.
                                                                                                iterator.remove();
                                                                                                                                }
                                                                                                                            }
                                                                                                              } else {
                                                                 // A fresh empty list lets callers call size()
                                                                 // without a null check.
                                                                 ordinaryDenied = new ArrayList<>();
                                                                                                                                             }
                                                            return ordinaryDenied;
                                                                           }

    /**
     * 需要去手动到应用启动设置界面的权限
     *
     * @param permissionsDenied Denied list
     */
    private static List<String> getSettingPermissionsInApp(List<String> permissionsDenied) {
                                                           // Builds a new list and leaves the input unchanged,
                                                           // so calling it before removeSettingPermissions
                                                           // still sees every entry.
                                                           List<String> settingPermissions = null;
                                                           if (permissionsDenied != null && permissionsDenied.size() > 0) {
                      //有些权限，需要手动到应用启动设置界面上设置，把它们挑出来
                         settingPermissions = new ArrayList<>();
                         // Keeps the input order, and duplicates stay duplicated. Example: [P, S,
                         // S] gives [S, S].
                         for (String permission : permissionsDenied) {
                              //表示需要手动到应用启动设置界面的权限
                             if (Arrays.asList(YQFMConstants.PERMISSION_NEED_SEETING).contains(permission)) {
                                                                                                settingPermissions.add(permission);
                                                                                  }
                                                                                                                   }
                                                                                                   } else {
                                                                // Null or empty input gives an empty list, never
                                                                // null.
                                                                settingPermissions = new ArrayList<>();
                                                                                                                                           }
                                                           return settingPermissions;
                                                                               }
                            }
