/*
 * Routes the user calls of the SDK (login, logout, role data submission, exit) either to a user
 * plugin returned by PluginFactory or, when there is none, to YQFMSDKDefaultSDK. init decides the
 * route. Until it runs, userPlugin is null, so every call goes to the default SDK, and init
 * initialises the default SDK only in that fallback case. Each public call first records its name
 * through YQFMCheckUtils.setApiList and then dispatches.
 */
package com.yq.fm.sdk.plugin;

import com.yq.fm.sdk.PluginFactory;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.bean.UserExtraData;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.impl.YQFMSDKDefaultSDK;
import com.yq.fm.sdk.inter.IUser;
import com.yq.fm.sdk.subData.YQFMSubmitData;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.YQFMCheckUtils;

/**
 * 用户插件；没有配置用户插件时由框架的默认渠道 YQFMSDKDefaultSDK 处理
 */
public class YQFMUser {
    /**
     * Created on the first getInstance call and then kept in this static field; the null check is
     * not synchronised.
     */
    private static YQFMUser instance = null;

    public static YQFMUser getInstance() {
        if (instance == null) {
            instance = new YQFMUser();
        }
        return instance;
    }

    /**
     * 用户插件
     */
    private IUser userPlugin;

    private YQFMUser() {
    }

    public void init() {
        // A null result here selects the default SDK for this call and every later call in this
        // class.
        userPlugin = (IUser) PluginFactory.getInstance().initPlugin(YQFMConstants.PLUGIN_TYPE_USER);
        LogUtils.w("yqfm user plugin init " + (userPlugin != null ? "success" : "fail, use the default sdk"));
        if (userPlugin == null) {
            YQFMSDKDefaultSDK.getInstance().initSDK(YQFMSDK.getInstance().getContext());
        }
    }

    public boolean isSupport(String method) {
        // Without a plugin, false is returned for any method name.
        return userPlugin == null ? false : userPlugin.isSupportMethod(method);
    }

    /**
     * While the update check is running (YQFMSDK.isUpdate) the login waits; ApkUpdata.goToLogin
     * calls it again once the check is over.
     */
    public void login() {
        // The name is recorded before the update check. A login deferred by the check is therefore
        // recorded here, and recorded again when login is called after the check.
        YQFMCheckUtils.getInstance().setApiList("login");
        if (YQFMSDK.getInstance().isUpdate) {
            LogUtils.w("正在检查版本更新，检查结束后再登录");
            return;
        }
        if (userPlugin != null) {
            userPlugin.login();
        } else {
            YQFMSDKDefaultSDK.getInstance().login();
        }
    }

    public void logout() {
        YQFMCheckUtils.getInstance().setApiList("logout");
        if (userPlugin != null) {
            userPlugin.logout();
        } else {
            YQFMSDKDefaultSDK.getInstance().logout();
        }
    }

    /**
     * The role data goes to the channel and is also reported to the YQFM server.
     */
    public void submitExtraData(UserExtraData extraData) {
        YQFMCheckUtils.getInstance().setApiList("submitExtraData");
        if (userPlugin != null) {
            userPlugin.submitExtraData(extraData);
        } else {
            YQFMSDKDefaultSDK.getInstance().submitExtraData(extraData);
        }
        // Runs after the channel call, whichever of the two paths was taken.
        YQFMSubmitData.submitData(extraData);
    }

    public void exit() {
        YQFMCheckUtils.getInstance().setApiList("exit");
        if (userPlugin != null) {
            userPlugin.exit();
        } else {
            YQFMSDKDefaultSDK.getInstance().exit();
        }
    }
}
