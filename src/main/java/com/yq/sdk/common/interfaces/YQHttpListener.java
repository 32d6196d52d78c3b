/*
 * Receives either the response body text or an error message; YQHttpManager calls it from its
 * worker threads.
 */
package com.yq.sdk.common.interfaces;

public interface YQHttpListener {
    public void succeed(String response);

    public void fail(String errorMsg);
}
