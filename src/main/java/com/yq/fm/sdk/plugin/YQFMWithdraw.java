/*
 * Forwards withdraw requests and support checks to one withdraw plugin, kept in a lazily created
 * singleton. init must run first: it loads the plugin through PluginFactory and logs whether
 * loading worked. Until then, or after a failed load, isSupport returns false and withdraw does
 * nothing.
 */
package com.yq.fm.sdk.plugin;

import android.support.annotation.NonNull;

import com.yq.fm.sdk.PluginFactory;
import com.yq.fm.sdk.bean.PayParams;
import com.yq.fm.sdk.bean.WithdrawBean;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.inter.IWithdraw;
import com.yq.fm.sdk.inter.IWithdrawListener;
import com.yq.fm.sdk.utils.LogUtils;

public class YQFMWithdraw {
    private static YQFMWithdraw instance = null;

    public static YQFMWithdraw getInstance(){
        if(instance == null){
            instance = new YQFMWithdraw();
        }
        return instance;
    }

    public PayParams params = null;
    /**
     * 提现插件
     */
    private IWithdraw withdrawPlugin;

    private YQFMWithdraw(){
    }

    public void init( ){
        withdrawPlugin = (IWithdraw) PluginFactory.getInstance().initPlugin(YQFMConstants.PLUGIN_TYPE_WITHDRAW);
        LogUtils.w("yqfm withdraw plugin init " + (withdrawPlugin != null ? "success" : "fail"));
    }

    public boolean isSupport(String method) {
        return withdrawPlugin == null ? false : withdrawPlugin.isSupportMethod(method);
    }

    /**
     * With no plugin loaded, the request is dropped and the listener is never called back.
     */
    public void withdraw(WithdrawBean withdrawBean, @NonNull IWithdrawListener withdrawListener) {
        if(withdrawPlugin != null) {
            withdrawPlugin.withdraw(withdrawBean,withdrawListener);
        }
    }

}
