/*
 * Obtains a server-side order for a payment off the UI thread and then acts on it. onPreExecute
 * shows a blocking progress dialog, doInBackground posts the PayParams to the order URL, and
 * onPostExecute hides the dialog and branches on the result. A missing order is reported and shown
 * as a toast. Code 0 fills the PayParams from the order and starts the channel payment, code 1
 * keeps the params on YQFMPay and asks for real-name identification, and code 2 shows an
 * over-limit notice.
 */
package com.yq.fm.sdk.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.antiaddiction.YQFMAntiAddiction;
import com.yq.fm.sdk.bean.PayParams;
import com.yq.fm.sdk.bean.YQFMOrderBean;
import com.yq.fm.sdk.plugin.YQFMPay;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.YQFMAnalyticsUtils;
import com.yq.fm.sdk.view.CommonDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTask extends AsyncTask<PayParams, Void, YQFMOrderBean> {

    /**
     * Forwarded unchanged to getOrder; null means no orderExt field is sent.
     */
    private String orderExt;
	private String url;
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it.
	 */
	private PayParams payParams;
	/**
	 * Null whenever no dialog is showing, so a second show call never stacks a dialog.
	 */
	private ProgressDialog progressDialog = null;
	public OrderTask(String url,String orderExt) {
		this.url = url;
		this.orderExt = orderExt;
	}

	@Override
	protected void onPreExecute() {
		// Non-cancelable, so the user cannot leave the wait before onPostExecute dismisses it.
		showProgressDialog(YQFMSDK.getInstance().getContext(), "正在获取订单号...");
	}

	@Override
	protected YQFMOrderBean doInBackground(PayParams... args) {
		// execute must be given at least one PayParams, and any beyond the first are ignored.
		payParams = args[0];
		// Blocking request that yields null for no login, a failed request or a nonzero response
		// code.
		return YQFMOrderUtils.getOrder(url,payParams,orderExt);
	}

	@Override
	protected void onPostExecute(YQFMOrderBean order) {
		// Dismissed before branching so the progress dialog never sits under the follow-up dialog
		// or toast.
		hideProgressDialog(YQFMSDK.getInstance().getContext());
		onGotOrder(payParams,order);
	}

	private void showProgressDialog(Activity context, String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}

	private void hideProgressDialog(Activity context) {
		if (progressDialog != null) {
			try {
				// Any exception from dismiss is swallowed, and the field is still reset so the
				// next show creates a new dialog.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}
	}

	private void onGotOrder(final PayParams params, final YQFMOrderBean order) {
		// 拿到订单号
		LogUtils.d("PayParams:" + params.toString(),
				"YQFMOrderBean:" + (order != null ? order.toString() : ""));

		YQFMSDK.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
                if (order == null) {
                	YQFMAnalyticsUtils.reportFunInvoked(YQFMAnalyticsUtils.ADDATA_TYPE_SDKORDERFAIL);
                    Toast.makeText(YQFMSDK.getInstance().getContext(), "获取订单号失败，麻烦重新购买！", Toast.LENGTH_SHORT).show();
                } else {
                	// Codes other than 0, 1 and 2 fall through silently, with no report, toast or
                	// payment.
                	switch (order.getCode()){
                        case 0:
                            callChannelPay(params,order);
                            break;
                        case 1:
                            // A later code-1 order replaces whatever params were stored here
                            // before.
                            YQFMPay.getInstance().params = params; // 实名认证后再下单
                            showRealNameDialog(order.getMsg());
                            break;
                        case 2:
                            showExcessAmountDialog(order.getMsg());
                            break;
                    }
                }
			}
		});
	}

    /**
     * 调用渠道进行支付
     */
    private void callChannelPay(PayParams params, YQFMOrderBean order){
        YQFMAnalyticsUtils.reportFunInvoked(YQFMAnalyticsUtils.ADDATA_TYPE_SDKORDERSUC);
        // 调起支付
        LogUtils.w("订单号:" + order.getCpOrderNo());
        LogUtils.w("扩展数据:" + order.getExtension());
        // The server's order number, pay way and extension overwrite those fields on the caller's
        // PayParams before payment.
        String ext = order.getExtension();
        params.setOrderID(order.getCpOrderNo());
        params.setPayWay(order.getPayWay());
        params.setExtension(ext);
        try {
            // An empty extension falls back to the order's notify URL, and otherwise the extension
            // must be JSON with a notifyUrl key, which then takes precedence.
            if( TextUtils.isEmpty(ext)){
                params.setPayNotifyUrl(order.getNotifyUrl());
            }else{
                params.setPayNotifyUrl(new JSONObject(ext).getString("notifyUrl"));
            }
        } catch (JSONException e) {
            // Bad JSON or a missing notifyUrl leaves the notify URL as it was, and payment still
            // proceeds.
            e.printStackTrace();
        }
        YQFMPay.getInstance().pay(params);
    }

    /**
     * 显示实名认证弹窗
     */
    private void showRealNameDialog(String content) {
        final CommonDialog commonDialog = new CommonDialog(YQFMSDK.getInstance().getContext());
        commonDialog.setTitleText("健康游戏提示");
        commonDialog.setContentText(content);
        commonDialog.setConfirmText("实名认证");
        commonDialog.setConfirmClickListener(new CommonDialog.OnMessageTipClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                dialog.dismissWithAnimation();
                // Confirming closes the dialog and opens identification in its pay mode.
                YQFMAntiAddiction.getInstance().goToIdentifyAtivity(YQFMAntiAddiction.TYPE_IDENTIFY_PAY);
            }
        });
        commonDialog.show();
    }

    /**
     * 显示充值超出内容弹窗
     */
    private void showExcessAmountDialog(String content) {
        final CommonDialog commonDialog = new CommonDialog(YQFMSDK.getInstance().getContext());
        commonDialog.setTitleText("健康游戏提示");
        commonDialog.setContentText(content);
        commonDialog.setConfirmText("知道了");
        commonDialog.setConfirmClickListener(new CommonDialog.OnMessageTipClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                // Only dismisses, so the purchase simply ends.
                dialog.dismissWithAnimation();
            }
        });
        commonDialog.show();
    }
}
