/*
 * Shows the two modal tip dialogs used in permission flows: a rationale prompt before a request is
 * repeated, and a notice for permissions denied forever. The rationale dialog attaches to whatever
 * activity is on top and reports its outcome through ShouldRequest.again. The settings dialog uses
 * the activity the caller passes and reports only confirmation, through DialogListener. Both
 * dialogs set setCancelable(false), so their confirm button is the only way to close them.
 */
package com.yq.sdk.common.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.yq.sdk.common.utils.ActivityUtils;
import com.yq.sdk.common.utils.LogUtils;
import com.yq.sdk.common.utils.PermissionUtils;
import com.yq.fm.sdk.utils.ResourcesUtils;
import com.yq.sdk.common.view.MessageTipAlertDialog;

/**
 * Static helpers that build permission-related MessageTipAlertDialogs; each shows nothing when its
 * activity is null or finishing.
 */
public class DialogHelper {

    /**
     * 权限申请考虑。反复申请说明
     *
     * @param shouldRequest 确认后再次申请
     */
    public static void showRationaleDialog(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {

        // The method receives no activity, so it uses whichever activity is on top at call time.
        final Activity topActivity = ActivityUtils.getTopActivity();

        if (!ActivityUtils.isActivityAlive(topActivity)) {
            Log.e("yq sdk ==>", "showRationaleDialog -> topActivity is null or finish");
            LogUtils.e("activity can`t be null or finish");
            // With no dialog to show, the request is given up, so its result still reaches the
            // caller.
            shouldRequest.again(false);
        } else {
            // The confirm button alone resumes the request, so the dialog is non-cancelable.
            MessageTipAlertDialog alertDialog = new MessageTipAlertDialog(topActivity)
                    .setTitleText("温馨提示")
                    .setContentText(topActivity.getString(ResourcesUtils.stringId("yq_permission_rationale_message")))
                    .setConfirmText("确定")
                    .setConfirmClickListener(new MessageTipAlertDialog.OnMessageTipClickListener() {
                        @Override
                        public void onClick(MessageTipAlertDialog dialog) {
                            // Resumes the pending request before dismissing; once the dialog is
                            // shown, nothing here calls again(false).
                            shouldRequest.again(true);
                            dialog.dismissWithAnimation();
                        }
                    });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

    }

    /**
     * Callbacks for the settings dialog; the dialog below calls only onConfirmListener, since it
     * has no cancel button and cannot be cancelled.
     */
    public interface DialogListener {

        void onConfirmListener();

        void onCancelListener();

    }


    /**
     * Passes null content, which the overload below replaces with the default denied-forever
     * message.
     */
    public static void showOpenAppSettingDialog(Activity activity, DialogListener dialogListener) {
        showOpenAppSettingDialog(activity, null, dialogListener);
    }


    /**
     * 权限被永久拒绝，提示到设置中手动开启
     *
     * @param content 显示的文本内容，为空时显示默认文本
     */
    public static void showOpenAppSettingDialog(final Activity activity, String content, final DialogListener dialogListener) {
        Log.d("yq sdk ==>", "showOpenAppSettingDialog");
        // With a dead activity nothing is shown and dialogListener is never called, so a caller
        // waiting on onConfirmListener gets no callback at all.
        if (!ActivityUtils.isActivityAlive(activity)) {
            Log.e("yq sdk ==>", "showOpenAppSettingDialog -> activity is null or finish");
            LogUtils.w("activity is null or finish");
        } else {
            // TextUtils.isEmpty covers both null, from the two-argument overload, and "", so
            // either falls back to the resource string.
            if (TextUtils.isEmpty(content)) {
                content = activity.getString(ResourcesUtils.stringId("yq_permission_denied_forever_message"));
            }
            MessageTipAlertDialog alertDialog = new MessageTipAlertDialog(activity)
                    .setTitleText("温馨提示")
                    .setContentText(content)
                    .setConfirmText("确定")
                    .setConfirmClickListener(new MessageTipAlertDialog.OnMessageTipClickListener() {
                        @Override
                        public void onClick(MessageTipAlertDialog dialog) {
                            // Dismisses first, then notifies; a null listener is allowed and
                            // simply skipped.
                            dialog.dismissWithAnimation();
                            if (dialogListener != null)
                                dialogListener.onConfirmListener();
                        }
                    });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }


}
