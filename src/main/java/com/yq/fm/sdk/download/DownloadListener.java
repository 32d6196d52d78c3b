package com.yq.fm.sdk.download;

/**
 * Callbacks run on the Looper of the thread that created FileDownloadManager, not on the download
 * thread.
 */
public interface DownloadListener {
    /**
     * 开始下载
     */
    void onPrepare();

    /**
     * 进度条更新
     *
     * @param status
     */
    void onProgress(DownloadStatus status);

    /**
     * 下载成功
     *
     * @param status
     */
    void onFinish(DownloadStatus status);

    /**
     * 下载失败
     *
     * @param msg
     */
    void onFail(String msg);
}
