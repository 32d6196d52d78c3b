/*
 * Single-method callback that hands one success flag back to its caller.
 */
package com.yq.sdk.user.inter;

public interface DialogBackListener {

    void back(boolean success);
}
