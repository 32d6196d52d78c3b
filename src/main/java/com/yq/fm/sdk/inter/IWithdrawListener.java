/*
 * Receives a withdrawal's outcome as a state code and a message.
 */
package com.yq.fm.sdk.inter;

public interface IWithdrawListener {
    void withdrawResult(int state,String message);
}
