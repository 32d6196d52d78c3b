/*
 * Describes one file to fetch: its URL, plus a directory and suffix set after construction. The
 * file name is derived from the URL. Equality and the hash cover url, directory and suffix
 * together, so equal descriptions match in hashed collections.
 */
package com.yq.fm.sdk.download;

import java.util.Objects;

/**
 * 一个文件的下载信息：下载地址、保存目录和后缀名，文件名取自下载地址
 */
public class FileDownload implements Download {
    private String url;
    private String downloadDir;
    private String suffix;

    public FileDownload(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    /**
     * 文件名：下载地址最后一段路径（去掉参数和扩展名）
     */
    @Override
    public String getFileName() {
        String name = url;
        int end = name.indexOf('?');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // The dot > 0 test keeps a leading-dot name such as ".apk" whole instead of returning an
        // empty name.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileDownload)) {
            return false;
        }
        FileDownload other = (FileDownload) o;
        return Objects.equals(url, other.url) && Objects.equals(downloadDir, other.downloadDir)
                && Objects.equals(suffix, other.suffix);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, downloadDir, suffix);
    }
}
