/*
 * Withdraw bridge that converts the framework WithdrawBean into the channel YQWithdrawBean by a
 * Gson round trip and calls YQGameCenter.withdraw. It then maps the channel's result code to
 * framework codes for the listener.
 */
package com.yq.fm.sdk.yqmw;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.yq.fm.sdk.bean.WithdrawBean;
import com.yq.fm.sdk.constant.YQFMCode;
import com.yq.fm.sdk.inter.IWithdraw;
import com.yq.fm.sdk.inter.IWithdrawListener;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.sdk.gamecenter.YQGameCenter;
import com.yq.sdk.pay.bean.WithdrawResultBean;
import com.yq.sdk.pay.bean.YQWithdrawBean;

public class YQMWWithdraw implements IWithdraw {

    private Activity mActivity;

    public YQMWWithdraw(Activity activity){
        mActivity = activity;
    }

    @Override
    public void withdraw(final WithdrawBean withdrawBean, @NonNull final IWithdrawListener withdrawListener) {
        LogUtils.w("withdraw ==>", withdrawBean.toString());
        Gson gson = new Gson();
        String json = gson.toJson(withdrawBean);
        // The round trip copies only fields whose JSON names match in both bean classes; other
        // fields keep their defaults.
        YQWithdrawBean yqWithdrawBean = gson.fromJson(json, YQWithdrawBean.class);
        YQGameCenter.withdraw(yqWithdrawBean, new com.yq.sdk.pay.inter.IWithdrawListener() {
            @Override
            public void witdrawResult(final int code, WithdrawResultBean bean) {
                Gson gson = new Gson();
                String json = gson.toJson(withdrawBean);
                // Only code 1 counts as success; every other code becomes CODE_WITHDRAW_FAIL. The
                // JSON passed on is built from the request bean.
                withdrawListener.withdrawResult(code == 1 ? YQFMCode.CODE_WITHDRAW_SUCCESS : YQFMCode.CODE_WITHDRAW_FAIL, json);
            }
        });
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Reports every method name as supported.
        return true;
    }

}
