/*
 * Read-only holder of an anti-addiction result; with no setters or constructor arguments, code and
 * msg stay 0 and null unless filled from outside.
 */
package com.yq.fm.sdk.bean;

/**
 * 防沉迷上报结果（YQFMResponse 的 data）：code 0 继续计时，1 退出游戏，2 已实名且成年，3 实名认证或退出游戏
 */
public class AntiAddictionBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "AntiAddictionBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
