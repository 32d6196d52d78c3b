/*
 * Callback that receives the integer result code of an exit flow.
 */
package com.yq.sdk.common.interfaces;

public interface YQExitListener {
    void ExitListener(int resultCode);
}
