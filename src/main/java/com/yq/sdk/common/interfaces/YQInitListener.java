/*
 * Callback for an initialization result code and message, plus an argument-less outlog hook.
 */
package com.yq.sdk.common.interfaces;

public interface YQInitListener {
    void initListener(int code, String msg);
    void outlog();
}
