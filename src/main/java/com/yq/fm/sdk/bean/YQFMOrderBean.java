/*
 * Holds the order reply that arrives as the data of a YQFMResponse. It has no setters, so its
 * fields are filled by whatever deserializes the JSON, not by this class.
 */
package com.yq.fm.sdk.bean;

/**
 * 下单结果（YQFMResponse 的 data）：code 0 可以支付，1 需要实名认证，2 超出充值限额；msg 为提示内容
 */
public class YQFMOrderBean {

    private int code;
    private String msg;
    private String cpOrderNo;   //订单号
    /**
     * Stays a raw string; nothing in this class reads values out of it.
     */
    private String extension;   //扩展数据（JSON，可带 notifyUrl）
    private String payWay;      //支付方式
    private String notifyUrl;   //支付回调地址

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public String getExtension() {
        return extension;
    }

    public String getPayWay() {
        return payWay;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    @Override
    public String toString() {
        // Prints every field, including msg and extension, so the whole order reply shows up in
        // one log line.
        return "YQFMOrderBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", cpOrderNo='" + cpOrderNo + '\'' +
                ", extension='" + extension + '\'' +
                ", payWay='" + payWay + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                '}';
    }
}
