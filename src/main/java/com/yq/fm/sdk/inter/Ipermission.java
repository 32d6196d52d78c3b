/*
 * Lists the Android permissions a channel needs requested at runtime, carrying plugin type 8 while
 * not extending IPlugin.
 */
package com.yq.fm.sdk.inter;

import java.util.List;

public interface Ipermission {
    int PLUGIN_TYPE = 8;

    /**
     * 需要动态申请的权限
     * @return 需要申请的权限集合 例："android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"等
     */
    List<String> chanelNeedPermission();
}
