/*
 * Describes one file to download: its source URL and the directory, name and suffix it is saved
 * under.
 */
package com.yq.fm.sdk.download;

import java.io.Serializable;

public interface Download extends Serializable {
    /**
     * 文件下载地址
     */
    String getUrl();

    /**
     * 文件后缀名
     */
    String getSuffix();

    /**
     * 文件下载到哪个目录下面，要保证文件的存储目录都一致
     * 否则每次下载同一个文件会存在不同目录下
     */
    String getDownloadDir();

    /**
     * 保存的文件名
     */
    String getFileName();
}
