/*
 * Callback signalling, with no arguments, that a download has completed.
 */
package com.yq.sdk.common.interfaces;

public interface YQUIDownloadListener {
    void complete();
}
