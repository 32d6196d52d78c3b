/*
 * Holds the result of a withdrawal: a message and a cash number. Both can be set after
 * construction, and toString prints both fields.
 */
package com.yq.sdk.pay.bean;

public class WithdrawResultBean {
    private String msg;
    private String cashNo;

    public WithdrawResultBean() {
    }

    /**
     * Sets only msg; cashNo stays null until setCashNo is called.
     */
    public WithdrawResultBean(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCashNo() {
        return cashNo;
    }

    public void setCashNo(String cashNo) {
        this.cashNo = cashNo;
    }

    @Override
    public String toString() {
        return "WithdrawResultBean{" +
                "msg='" + msg + '\'' +
                ", cashNo='" + cashNo + '\'' +
                '}';
    }
}
