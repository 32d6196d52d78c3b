/*
 * sdkExit is fixed at construction; extension is never assigned here, so getExtension returns
 * null.
 */
package com.yq.fm.sdk.bean;

/**
 * 初始化结果；sdkExit 表示渠道SDK是否有自己的退出框
 */
public class InitResult {

    private boolean sdkExit;
    private String extension;

    public InitResult(boolean sdkExit) {
        this.sdkExit = sdkExit;
    }

    public boolean isSDKExit() {
        return sdkExit;
    }

    public String getExtension() {
        return extension;
    }
}
