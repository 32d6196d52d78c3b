/*
 * Lazily created singleton over the channel permission plugin that PluginFactory loads in init().
 * It reports which permissions the channel wants to request at runtime.
 */
package com.yq.fm.sdk.plugin;

import com.yq.fm.sdk.PluginFactory;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.inter.Ipermission;
import com.yq.fm.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 渠道动态权限插件：渠道需要申请的权限
 */
public class YQFMPermission {
    private static YQFMPermission instance = null;

    public static YQFMPermission getInstance() {
        if (instance == null) {
            instance = new YQFMPermission();
        }
        return instance;
    }

    /**
     * 权限插件
     */
    private Ipermission permissionPlugin;

    private YQFMPermission() {
    }

    public void init() {
        permissionPlugin = (Ipermission) PluginFactory.getInstance().initPlugin(YQFMConstants.PLUGIN_TYPE_PERMISSION);
        LogUtils.w("yqfm permission plugin init " + (permissionPlugin != null ? "success" : "fail"));
    }

    /**
     * 渠道需要动态申请的权限，没有插件时为空集合
     */
    public List<String> channelNeedPermssion() {
        // Without a plugin, each call returns a new empty ArrayList, so that branch never yields
        // null; the plugin's own list is returned as it is.
        return permissionPlugin == null ? new ArrayList<String>() : permissionPlugin.chanelNeedPermission();
    }
}
