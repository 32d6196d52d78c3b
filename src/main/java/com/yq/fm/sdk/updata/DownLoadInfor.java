package com.yq.fm.sdk.updata;

public class DownLoadInfor {
    public String versionCode;
    public String downloadUrl;
    public String path;
    public int value;

    public boolean same(String vsString, String dString, int value) {
        return vsString.equals(this.versionCode) && dString.equals(this.downloadUrl) && this.value == value;
    }
}
