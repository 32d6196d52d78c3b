/*
 * Lazily created singleton holding the download plugin that PluginFactory loads in init(). It only
 * exposes isSupport, which answers false until init() finds a plugin.
 */
package com.yq.fm.sdk.plugin;

import com.yq.fm.sdk.PluginFactory;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.inter.IDownload;
import com.yq.fm.sdk.utils.LogUtils;

/**
 * 资源下载插件
 */
public class YQFMDownload {
    private static YQFMDownload instance = null;

    public static YQFMDownload getInstance() {
        if (instance == null) {
            instance = new YQFMDownload();
        }
        return instance;
    }

    /**
     * 下载插件
     */
    private IDownload downloadPlugin;

    private YQFMDownload() {
    }

    public void init() {
        downloadPlugin = (IDownload) PluginFactory.getInstance().initPlugin(YQFMConstants.PLUGIN_TYPE_DOWNLOAD);
        LogUtils.w("yqfm download plugin init " + (downloadPlugin != null ? "success" : "fail"));
    }

    public boolean isSupport(String method) {
        // Delegates the method-name check to the plugin, so the answer depends on the plugin's own
        // list.
        return downloadPlugin == null ? false : downloadPlugin.isSupportMethod(method);
    }
}
