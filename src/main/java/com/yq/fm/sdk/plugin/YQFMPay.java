/*
 * Chooses how payment runs: through a pay plugin loaded by PluginFactory, or through
 * YQFMSDKDefaultSDK when none was loaded. orderAndPay() collects the order URL and the plugin's
 * order extension, then starts an OrderTask on the main thread. pay() sends the parameters to the
 * plugin if one is present, otherwise to the default SDK.
 */
package com.yq.fm.sdk.plugin;

import com.yq.fm.sdk.PluginFactory;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.bean.PayParams;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.impl.YQFMSDKDefaultSDK;
import com.yq.fm.sdk.inter.IPay;
import com.yq.fm.sdk.order.OrderTask;
import com.yq.fm.sdk.utils.LogUtils;

/**
 * 支付插件；没有配置支付插件时由框架的默认渠道 YQFMSDKDefaultSDK 支付
 */
public class YQFMPay {
    private static YQFMPay instance = null;

    public static YQFMPay getInstance() {
        if (instance == null) {
            instance = new YQFMPay();
        }
        return instance;
    }

    /**
     * 等待实名认证后再下单的支付参数
     */
    public PayParams params = null;
    /**
     * 支付插件
     */
    private IPay payPlugin;

    private YQFMPay() {
    }

    public void init() {
        payPlugin = (IPay) PluginFactory.getInstance().initPlugin(YQFMConstants.PLUGIN_TYPE_PAY);
        LogUtils.w("yqfm pay plugin init " + (payPlugin != null ? "success" : "fail, use the default sdk"));
    }

    public boolean isSupport(String method) {
        return payPlugin == null ? false : payPlugin.isSupportMethod(method);
    }

    /**
     * 先向服务器下单，拿到订单号后再调用支付（OrderTask）
     */
    public void orderAndPay(final PayParams data) {
        // Both values are read on the calling thread before the hop to the main thread, so the
        // task uses the plugin state at the time of the call.
        final String url = YQFMSDK.getInstance().getURL(YQFMConstants.KEY_ORDER_URL);
        // Without a plugin, orderExt stays null.
        final String orderExt = payPlugin != null ? payPlugin.getOrderExtension() : null;
        LogUtils.d("order url:" + url, "orderExt:" + orderExt);
        // OrderTask shows its progress dialog in onPreExecute, so it is started on the main thread.
        YQFMSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new OrderTask(url, orderExt).execute(data);
            }
        });
    }

    /**
     * Falls back to YQFMSDKDefaultSDK whenever init() loaded no plugin or was never called.
     */
    public void pay(PayParams data) {
        if (payPlugin != null) {
            payPlugin.pay(data);
        } else {
            YQFMSDKDefaultSDK.getInstance().pay(data);
        }
    }
}
