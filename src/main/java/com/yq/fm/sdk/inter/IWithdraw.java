/*
 * Withdrawal plugin contract, plugin type 9, in which each withdrawal reports its outcome to a
 * listener that must not be null.
 */
package com.yq.fm.sdk.inter;

import android.support.annotation.NonNull;

import com.yq.fm.sdk.bean.WithdrawBean;

public interface IWithdraw extends IPlugin {
    int PLUGIN_TYPE = 9;
    void withdraw(WithdrawBean bean, @NonNull IWithdrawListener listener);
}
