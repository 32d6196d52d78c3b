/*
 * Runs one HTTP POST off the main thread and hands the raw response string to a ReqResult callback
 * on the main thread. When built with an Activity, it shows a non-cancelable progress dialog in
 * onPreExecute and dismisses it in onPostExecute; the constructor without an Activity shows none.
 * The shared loadingDialog field ties the show and hide steps together.
 */
package com.yq.fm.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

/**
 * 相关工具类： SDK请求任务类
 * Package：com.yq.fm.sdk.utils
 */
public class RequestTask extends AsyncTask<RequestParams, Void, String> {

    private ReqResult reqResult;
    private Activity taskActivity;

    public RequestTask(Activity context, ReqResult reqResult){
        this.taskActivity = context;
        this.reqResult = reqResult;
        // The two-argument form always asks for the dialog; the three-argument form lets callers
        // turn it off.
        this.isShowDialog = true;
    }

    public RequestTask(Activity context, boolean isShowDialog, ReqResult reqResult){
        this.taskActivity = context;
        this.reqResult = reqResult;
        this.isShowDialog = isShowDialog;
    }

    public RequestTask(ReqResult reqResult){
        this.reqResult = reqResult;
        this.taskActivity = null;
        this.isShowDialog = true;
    }

    /**
     * 指定的地址请求之前
     */
    @Override
    protected void onPreExecute() {
        if (taskActivity != null)
            showProgressDialog(taskActivity, "正在请求服务器...");
    }

    private ProgressDialog loadingDialog = null;
    /**
     * Each constructor assigns this field, so the false initializer never outlasts construction.
     */
    private boolean isShowDialog = false;

    /**
     * 在后台线程中进行网络请求
     */
    @Override
    protected String doInBackground(RequestParams... params) {
        String reqMsg = null;
        // Only the first RequestParams is used; any others passed to execute are ignored.
        RequestParams reqParams = params[0];
        // A null or empty address skips the request, and the callback receives null.
        if (TextUtils.isEmpty(reqParams.reqAddress))
            return reqMsg;

        reqMsg = HttpUtils.httpPost(reqParams.reqAddress, reqParams.params);
        LogUtils.d("RequestTask", "doInBackground", "url：" + reqParams.reqAddress, "params:" + reqParams.params, "result:" + reqMsg);

        return reqMsg;
    }

    /**
     * 网络返回数据后对返回数据的处理
     */
    protected void onPostExecute(String result) {
        if (taskActivity != null)
            hideProgressDialog(taskActivity);

        // ReqResult implementations must accept null, because the empty-address path delivers it.
        reqResult.requestResult(result);
    }

    /**
     * 显示等待网络请求的对话框
     *
     * @param context 上下文
     * @param title   显示的内容
     */
    private void showProgressDialog(Activity context, String title) {
        // The dialog is built only when enabled and none exists yet; for a finishing Activity it
        // is skipped, because showing a dialog on it fails.
        if (isShowDialog) {
            try {
                //这里小心会出现 Unable to add window -- token null is not valid;
                if (loadingDialog == null) {
                    // isDestroyed exists only from API 17, so older versions check isFinishing
                    // alone.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {//4.2
                        if (context == null || context.isFinishing() || context.isDestroyed()) {
                            LogUtils.e("RequestTask", "showProgressDialog -> Activity 为空，或已被销毁");
                            return;
                        }
                    } else {
                        if (context == null || context.isFinishing()) {
                            LogUtils.e("RequestTask", "showProgressDialog -> Activity 为空，或已被销毁");
                            return;
                        }
                    }
                    loadingDialog = new ProgressDialog(context);
                    loadingDialog.setIndeterminate(true);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage(title);
                    loadingDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏对话框
     */
    private void hideProgressDialog(Activity context) {
        if (loadingDialog != null) {
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when dismiss throws, so a later show can build a fresh dialog.
            loadingDialog = null;
        }
    }
}
