/*
 * Download record of APK version, URL, saved path and progress percent, stored as JSON between
 * runs.
 */
package com.yq.fm.sdk.updata;

public class DownLoadInfor {
    public String versionCode;
    public String downloadUrl;
    public String path;
    public int value;

    public boolean same(String versionCode, String downloadUrl, int value) {
        return versionCode.equals(this.versionCode) && downloadUrl.equals(this.downloadUrl) && this.value == value;
    }
}
