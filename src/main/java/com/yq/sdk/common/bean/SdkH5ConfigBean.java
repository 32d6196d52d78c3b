/*
 * Holds H5 configuration values: the lowest usable version and the newest version as plain
 * integers, a download link for the newest version and a link for showing payment methods. Being
 * Serializable, an instance can be carried in a Bundle or Intent extra, and YQConstant keeps one
 * shared instance in a static field.
 */
package com.yq.sdk.common.bean;

import java.io.Serializable;

public class SdkH5ConfigBean implements Serializable {
    //最低可用版本
    private int oldVersion;
    //最新版本
    private int newVersion;
    //最新版本下载链接
    private String updateURL;
    //支付方式展示URL
    private String payWayURL;

    /**
     * Leaves both versions at 0 and both links null until the setters fill them, so code reading a
     * freshly built instance must cope with null links.
     */
    public SdkH5ConfigBean() {
    }

    /**
     * Sets all four fields at once, in the same order as they are declared.
     */
    public SdkH5ConfigBean(int oldVersion, int newVersion, String updateURL, String payWayURL) {
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        this.updateURL = updateURL;
        this.payWayURL = payWayURL;
    }

    public int getOldVersion() {
        return oldVersion;
    }

    public void setOldVersion(int oldVersion) {
        this.oldVersion = oldVersion;
    }

    public int getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(int newVersion) {
        this.newVersion = newVersion;
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public void setUpdateURL(String updateURL) {
        this.updateURL = updateURL;
    }

    public String getPayWayURL() {
        return payWayURL;
    }

    public void setPayWayURL(String payWayURL) {
        this.payWayURL = payWayURL;
    }

    @Override
    public String toString() {
        return "SdkH5ConfigBean{" +
                "oldVersion=" + oldVersion +
                ", newVersion=" + newVersion +
                ", updateURL='" + updateURL + '\'' +
                ", payWayURL='" + payWayURL + '\'' +
                '}';
    }

}
