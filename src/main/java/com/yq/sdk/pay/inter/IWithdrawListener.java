/*
 * Callback interface that delivers a withdrawal's integer result code together with its result
 * bean.
 */
package com.yq.sdk.pay.inter;

import com.yq.sdk.pay.bean.WithdrawResultBean;

public interface IWithdrawListener {
    /**
     * 提现结果回调
     */
    void witdrawResult(int resultCode, WithdrawResultBean resultBean);
}
