/*
 * Shows the permission prompts used while runtime permissions are requested; each is a
 * non-cancelable CommonDialog with a single confirm button. The rationale prompt hands control
 * back to the permission flow by answering ShouldRequest. The app-settings prompt reports its
 * confirm to an optional DialogListener. The close prompt finishes every activity and ends the
 * process. The methods that take an Activity return without showing anything when ActivityUtils
 * says it is not alive, so their callers then get no callback at all.
 */
package com.yq.fm.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.yq.fm.sdk.permission.PermissionUtils;
import com.yq.fm.sdk.utils.ActivityUtils;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.ResourcesUtils;
import com.yq.fm.sdk.view.CommonDialog;

public class PermissionDialogHelper {
  /**
   * 显示rationale模式弹窗
   */
                           public static void showRationaleDialog(Context context, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                                            // The context is dereferenced here before anything
                                                            // else, so a null context throws; this method has no
                                                            // liveness check like the Activity-based ones.
                                                            Log.w("yqfm sdk ==> ", "showRationaleDialog，activity:" + context.getClass().getName());
                                                            LogUtils.w("showRationaleDialog", context);
                                                            // The rationale dialog has no cancel button and is
                                                            // not cancelable, so only confirm closes it and
                                                            // shouldRequest is always answered.
                                                            CommonDialog commonDialog = new CommonDialog(context)
                                                                           .setTitleText("温馨提示")
                                                                           .setContentText(context.getString(ResourcesUtils.stringId("yqfm_permission_rationale_message")))
                                                                           .setConfirmText("确定")
                                                                           .setConfirmClickListener(new CommonDialog.OnMessageTipClickListener() {
                               @Override
                               public void onClick(CommonDialog dialog) {
                                                           // Answers the pending request with again(true)
                                                           // before dismissing, so the permission flow resumes
                                                           // as soon as the user confirms.
                                                           shouldRequest.again(true);
                                                           dialog.dismissWithAnimation();
                                                                        }
                                  });
                                                            // The dialog is not cancelable and has no cancel
                                                            // button, so the user can only leave it through
                                                            // confirm.
                                                            commonDialog.setCancelable(false);
                                                            commonDialog.show();
                                                             }

                 /**
                  * 弹窗提示用户手动到应用设置页面授权
                  *
                 */
               public static void showOpenAppSettingDialog(final Activity activity, final DialogListener dialogListener) {
                                                                         // Passes a null message, so the dialog shows the
                                                                         // default text from the string resource looked up at
                                                                         // the content step.
                                                                         showOpenAppSettingDialog(activity, null, dialogListener);
                                                                                                      }

    /**
     * 弹窗提示用户手动到应用设置页面授权
     *
     */
    public static void showOpenAppSettingDialog(Activity activity, String msg, final DialogListener dialogListener) {
                                             // Shows a one-button prompt about granting
                                             // permissions in app settings. The message falls back
                                             // to a resource string, and the optional listener
                                             // hears only the confirm.
                                             Log.d("yqfm sdk ==> ", "showOpenAppSettingDialog");
                                             //activity为空，或者已经销毁的话。那就不弹窗了
                                             if (!ActivityUtils.isActivityAlive(activity)) {
                                                                     // A null or finished activity returns here without
                                                                     // calling dialogListener, so a caller that waits for
                                                                     // onConfirmListener gets nothing.
                                                                     Log.e("yqfm sdk ==> ", "showOpenAppSettingDialog -> activity is null or finish");
                                                                     LogUtils.w("activity is null or finish");
                                            return;
                                                                                                                             }
                                             // A null or empty msg selects the string resource
                                             // "yqfm_permission_denied_forever_message", resolved
                                             // by name through ResourcesUtils.stringId; any other
                                             // msg is shown as given.
                                             String message = TextUtils.isEmpty(msg) ? activity.getString(ResourcesUtils.stringId("yqfm_permission_denied_forever_message")) : msg;
                                             CommonDialog commonDialog = new CommonDialog(activity)
                                                                                                          .setTitleText("温馨提示")
                                                                                                          .setContentText(message)
                                                                                                          .setConfirmText("确定")
                                                                                                          .setConfirmClickListener(new CommonDialog.OnMessageTipClickListener() {
                                                     @Override
                                                     public void onClick(CommonDialog dialog) {
                                                                      dialog.dismissWithAnimation();
                                                                      // The listener is optional. Only onConfirmListener
                                                                      // is called here; nothing in this dialog ever calls
                                                                      // onCancelListener.
                                                                      if (dialogListener != null) {
                                                                                                dialogListener.onConfirmListener();
                                                                                                                                   }
                                                                                                                        }
                                                                                                                  });
                                                                   // Not cancelable, so confirm is the only way out,
                                                                   // and a non-null listener always gets
                                                                   // onConfirmListener when the dialog closes.
                                                                   commonDialog.setCancelable(false);
                                                                   commonDialog.show();
                                                             }

    /**
     * 显示拒绝权限后，程序即将关闭弹窗
     */
    public static void showCloseDialogRefusePermission(Activity activity) {
                                                                       // Tells the user the game will close because
                                                                       // permissions are missing, then ends the process on
                                                                       // confirm.
                                                                       Log.w("yqfm sdk ==> ", "showCloseDialogRefusePermission");
                                                                       //activity为空，或者已经销毁的话。那就不弹窗了
                                                                        if (!ActivityUtils.isActivityAlive(activity)) {
                                                                                               // Tells the two failure cases apart in the log: a
                                                                                               // null activity versus one that is finishing or
                                                                                               // destroyed.
                                                                                               LogUtils.w(activity == null ? "activity can't be null" : "activity(" + activity.getClass().getSimpleName() + ") is finish or destory");
                                                                               return;
                                                                                                                                              }
                                                                        Log.w("yqfm sdk ==> ", "activity:" + activity.getClass().getName());
                                                                        // Not cancelable, so the dialog closes only through
                                                                        // confirm and the shutdown.
                                                                        CommonDialog commonDialog = new CommonDialog(activity)
                                                                                                 .setTitleText("温馨提示")
                                                                                                 .setContentText("由于游戏缺少相关权限的授权，将无法正常运行！用户可以重启游戏或手动到设置界面进行授权。点击确定后，将会退出游戏！")
                                                                                                 .setConfirmText("确定")
                                                                                                 .setConfirmClickListener(new CommonDialog.OnMessageTipClickListener() {
                                                                             @Override
                                                                             public void onClick(CommonDialog dialog) {
                                                                                                       dialog.dismissWithAnimation();
                                                                                                       // Finishes every tracked activity before
                                                                                                       // System.exit(0), so the activities are closed
                                                                                                       // through ActivityUtils before the process is
                                                                                                       // killed.
                                                                                                       ActivityUtils.finishAllActivities();
                                                                                                       System.exit(0);
                                                                                                                       }
                                                                                                                       });
                                                                        commonDialog.setCancelable(false);
                                                                        commonDialog.show();
                                                                                                                      }

    /**
     * 弹窗监听接口
     */
    public interface DialogListener {
        /**
         * Called after the user taps confirm in showOpenAppSettingDialog, once the dialog has been
         * dismissed.
         */
        void onConfirmListener();

        /**
         * No dialog in this class calls this; implementers must still provide it.
         */
        void onCancelListener();
    }
}
