/*
 * Lazily created singleton around the push plugin. init() loads it through PluginFactory, and
 * isSupport answers false until a plugin is present.
 */
package com.yq.fm.sdk.plugin;

import com.yq.fm.sdk.PluginFactory;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.inter.IPush;
import com.yq.fm.sdk.utils.LogUtils;

/**
 * 推送插件
 */
public class YQFMPush {
    private static YQFMPush instance = null;

    public static YQFMPush getInstance() {
        if (instance == null) {
            instance = new YQFMPush();
        }
        return instance;
    }

    /**
     * 推送插件
     */
    private IPush pushPlugin;

    private YQFMPush() {
    }

    public void init() {
        pushPlugin = (IPush) PluginFactory.getInstance().initPlugin(YQFMConstants.PLUGIN_TYPE_PUSH);
        LogUtils.w("yqfm push plugin init " + (pushPlugin != null ? "success" : "fail"));
    }

    public boolean isSupport(String method) {
        // Support is decided by the plugin from the method name; nothing here caches the answer.
        return pushPlugin == null ? false : pushPlugin.isSupportMethod(method);
    }
}
