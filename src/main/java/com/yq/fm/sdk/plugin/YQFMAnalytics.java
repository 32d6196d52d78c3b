/*
 * Wraps the analytics plugin loaded by PluginFactory in a lazily created singleton and forwards
 * user and payment events to it. Until init() has loaded a plugin, every event call is skipped
 * silently and isSupport reports false.
 */
package com.yq.fm.sdk.plugin;

import com.yq.fm.sdk.PluginFactory;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.inter.IAnalytics;
import com.yq.fm.sdk.utils.LogUtils;

/**
 * 统计插件；没有配置统计插件时调用不做任何事
 */
public class YQFMAnalytics {
    private static YQFMAnalytics instance = null;

    public static YQFMAnalytics getInstance() {
        if (instance == null) {
            instance = new YQFMAnalytics();
        }
        return instance;
    }

    /**
     * 统计插件
     */
    private IAnalytics analyticsPlugin;

    private YQFMAnalytics() {
    }

    public void init() {
        // Calling init() again reassigns the plugin from a new initPlugin result.
        analyticsPlugin = (IAnalytics) PluginFactory.getInstance().initPlugin(YQFMConstants.PLUGIN_TYPE_ANALYTICS);
        LogUtils.w("yqfm analytics plugin init " + (analyticsPlugin != null ? "success" : "fail"));
    }

    public boolean isSupport(String method) {
        // Asks the plugin whether it implements a method by name, so callers can check before
        // using an optional feature.
        return analyticsPlugin == null ? false : analyticsPlugin.isSupportMethod(method);
    }

    public void register(String userID) {
        if (analyticsPlugin != null) {
            analyticsPlugin.register(userID);
        }
    }

    public void login(String userID) {
        if (analyticsPlugin != null) {
            analyticsPlugin.login(userID);
        }
    }

    public void createRole(String ext) {
        if (analyticsPlugin != null) {
            analyticsPlugin.createRole(ext);
        }
    }

    public void paySuccess(String orderId) {
        if (analyticsPlugin != null) {
            analyticsPlugin.paySuccess(orderId);
        }
    }

    /**
     * day is passed through unchanged; this class does not check its range.
     */
    public void retained(int day) {
        if (analyticsPlugin != null) {
            analyticsPlugin.retained(day);
        }
    }
}
