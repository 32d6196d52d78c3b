/*
 * Lazily created singleton that forwards share requests to the share plugin that PluginFactory
 * loads in init().
 */
package com.yq.fm.sdk.plugin;

import com.yq.fm.sdk.PluginFactory;
import com.yq.fm.sdk.bean.ShareParams;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.inter.IShare;
import com.yq.fm.sdk.utils.LogUtils;

/**
 * 分享插件；没有配置分享插件时调用不做任何事
 */
public class YQFMShare {
    private static YQFMShare instance = null;

    public static YQFMShare getInstance() {
        if (instance == null) {
            instance = new YQFMShare();
        }
        return instance;
    }

    /**
     * 分享插件
     */
    private IShare sharePlugin;

    private YQFMShare() {
    }

    public void init() {
        sharePlugin = (IShare) PluginFactory.getInstance().initPlugin(YQFMConstants.PLUGIN_TYPE_SHARE);
        LogUtils.w("yqfm share plugin init " + (sharePlugin != null ? "success" : "fail"));
    }

    public boolean isSupport(String method) {
        // Answers false before init() and whenever loading the plugin failed.
        return sharePlugin == null ? false : sharePlugin.isSupportMethod(method);
    }

    public void share(ShareParams params) {
        // With no plugin loaded, the share request is dropped without any error or callback, so
        // callers can check isSupport first.
        if (sharePlugin != null) {
            sharePlugin.share(params);
        }
    }
}
