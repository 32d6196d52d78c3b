/*
 * Builds and shows CommonDialog prompts using the SDK's global context: an API-error alert that
 * ends the process once confirmed, and an exit confirmation. apiError first asks YQFMCheckUtils
 * whether the current channel wants such alerts, then posts the dialog to the main thread through
 * YQFMSDK. exitDialog builds and shows its dialog directly on the calling thread. Both fall back
 * to the default title "温馨提示" when the given title is null or empty, and both need
 * YQFMSDK.getInstance().getContext() to return a context that can host a dialog.
 */
package com.yq.fm.sdk.helper;

import android.text.TextUtils;
import android.util.Log;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.constant.YQFMCode;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.YQFMCheckUtils;
import com.yq.fm.sdk.view.CommonDialog;

public class AlertDialogHelper {

                            /**
                             * Shows a one-button alert whose only action kills the process.
                             * Nothing is returned to the caller: the dialog is built later on the
                             * main thread, so the call returns before the user sees anything.
                             */
                            public static void apiError(final String title, final String errorMsg) {
                                                        // Logs the title and message before the channel
                                                        // check, so the error is recorded even when no
                                                        // dialog follows.
                                                        LogUtils.w("title:" + title, "errorMsg:" + errorMsg);
                                                        //不满足条件，就不弹出对话框
                                                        if (!YQFMCheckUtils.showApiCheckDialog()) {
                                                                // When the channel has the alert switched off, only
                                                                // this log line marks the error and the process
                                                                // keeps running.
                                                                Log.w("yqfm sdk ==> ", "当前渠道不需要api错误的对话框提示");
                                                                return;
                                                                                                                                 }
                                                        // The dialog is built inside the Runnable, so title
                                                        // and errorMsg are captured as final and read once
                                                        // it runs on the main thread.
                                                        YQFMSDK.getInstance().runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                            // Any exception thrown while building or showing the
                                                                            // dialog is printed and swallowed, so a failed alert
                                                                            // leaves the game running and gives the caller no
                                                                            // signal.
                                                                            try {
                                                                                                new CommonDialog(YQFMSDK.getInstance().getContext())
                                                                                                                              .setTitleText(TextUtils.isEmpty(title) ? "温馨提示" : title)
                                                                                                                              .setContentText(errorMsg)
                                                                                                                              .setConfirmText("确定")
                                                                                                                              .setConfirmClickListener(new CommonDialog.OnMessageTipClickListener() {
                                                                                                        @Override
                                                                                                        public void onClick(CommonDialog dialog) {
                                                                                                                // The dialog is dismissed before System.exit(0) ends
                                                                                                                // the process, so confirm is the one path here that
                                                                                                                // terminates.
                                                                                                                dialog.dismissWithAnimation();
                                                                                                                //点击确定后，把游戏进程杀死
                                                                                                                System.exit(0);
                                                                                                }
                                                                                 })
                                                                                              .show();
                                                                                } catch (Exception e) {
            e.printStackTrace();
        }
                                                  }
                                            });
                                                                                                                                 }


                            /**
                             * Asks whether to quit the game. Unlike apiError, it does not go
                             * through runOnMainThread and does not check the channel, so it must
                             * be called where showing a dialog is allowed.
                             */
                            public static void exitDialog(String title, CommonDialog.OnMessageTipClickListener listener) {
                                                            CommonDialog commonDialog = new CommonDialog(YQFMSDK.getInstance().getContext())
                                                                                                                                    .setTitleText(TextUtils.isEmpty(title) ? "温馨提示" : title)
                                                                                                                                    .setContentText("是否退出游戏？")
                                                                                                                                    .setCancelText("取消")
                                                                                                                               .setCancelClickListener(new CommonDialog.OnMessageTipClickListener() {
                                                                                         @Override
                                                                                         public void onClick(CommonDialog dialog) {
                                                                                                 dialog.dismissWithAnimation();
                                                                                            }
                                                                                             })
                                                                .setConfirmText("确定")
                                                                .setConfirmClickListener(listener == null ? new CommonDialog.OnMessageTipClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                    dialog.dismissWithAnimation();
                                    // Reports CODE_EXIT_SUCCESS through onResult first, then calls
                                    // onExitResult, so result listeners hear of the exit before
                                    // the exit handling runs.
                                    YQFMSDK.getInstance().onResult(YQFMCode.CODE_EXIT_SUCCESS, "exit success!");
                                    YQFMSDK.getInstance().onExitResult();
                                                                                                                              }
                                                                                                                                    } : listener);
                                                    // Unlike the permission dialogs, this one is
                                                    // cancelable, so it can close without either button
                                                    // firing; in that case no exit result is reported.
                                                    commonDialog.setCancelable(true);
                                                    commonDialog.show();
                                                                                                                                     }
                                                                }
