/*
 * Holds the developer configuration loaded through PluginFactory and answers typed lookups on it.
 * Each getter returns a fixed fallback when the configuration is not loaded or lacks the key.
 * initDevelopInfo must run before the getters give real values; until then every getter returns
 * its default. The configuration sits in a static field, so all callers of the lazily created
 * singleton share it, and a later initDevelopInfo call replaces it.
 */
package com.yq.fm.sdk.utils;

import android.content.Context;

import com.yq.fm.sdk.PluginFactory;
import com.yq.fm.sdk.bean.SDKParams;
import com.yq.fm.sdk.constant.YQFMConstants;

/**
 * 相关工具类： 开发配置工具类
 * Package：com.yq.fm.sdk.utils
 */
public class DevelopInfoUtils {

    private static DevelopInfoUtils instance = null;
    /**
     * Static, so every caller shares it. It stays null until initDevelopInfo runs, and each getter
     * then falls back to its default.
     */
    private static SDKParams developInfo;
    // SDK 默认版本号
    private static final String DEFAULT_SDK_VERSIONCODE = "1";

    private DevelopInfoUtils(){}

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both passed the outer test from each creating an instance.
     */
    public static DevelopInfoUtils getInstance(){
        if (instance == null){
            synchronized (DevelopInfoUtils.class){
                if (instance == null){
                    instance = new DevelopInfoUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化开发者信息
     * @param context
     * @return
     */
    public SDKParams initDevelopInfo(Context context) {
        // Replaces any earlier configuration and returns the same object, so the caller can read
        // it directly.
        developInfo = PluginFactory.getInstance().getSDKParams(context);
        return developInfo;
    }

    /**
     * 设置Android6.0的权限申请
     * @return
     */
    public int getReqPermission() {
        // contains is checked first so getInt is never asked for an absent key; a missing key or
        // unloaded configuration gives 0.
        if (developInfo != null && developInfo.contains(YQFMConstants.KEY_REQ_PERMISSION))
            return developInfo.getInt(YQFMConstants.KEY_REQ_PERMISSION);
        return 0;
    }

    /**
     * 设置logcat的打开，关闭
     * @return
     */
    public int getLogcat() {
        if (developInfo != null && developInfo.contains(YQFMConstants.KEY_LOGCAT))
            return developInfo.getInt(YQFMConstants.KEY_LOGCAT);
        return 0;
    }

    /**
     * 初始化设置是否开启硬件检测
     */
    public int getSdkCheck() {
        if (developInfo != null && developInfo.contains(YQFMConstants.KEY_CHECK))
            return developInfo.getInt(YQFMConstants.KEY_CHECK);
        return 0;
    }

    /*
     * 获取当前渠道号
     */
    public int getCurrChannel() {
        if (developInfo != null && developInfo.contains(YQFMConstants.KEY_CHANNEL))
            return developInfo.getInt(YQFMConstants.KEY_CHANNEL);
        // Unlike the other int getters, an absent channel falls back to a named constant rather
        // than 0.
        return YQFMConstants.CODE_VIRTUAL_CHANNEL_NUM;
    }

    /*
     * 获取当前游戏的Id
     */
    public int getAppID(){
        if (developInfo != null && developInfo.contains(YQFMConstants.KEY_APPID))
            return developInfo.getInt(YQFMConstants.KEY_APPID);
        return 0;
    }

    /**
     * 获取当前游戏AppKey
     * @return
     */
    public String getAppKey() {
        if (developInfo != null && developInfo.contains(YQFMConstants.KEY_APPKEY))
            return developInfo.getString(YQFMConstants.KEY_APPKEY);
        return "";
    }

    /**
     * 获取包版本
     * @return
     */
    public String getPacketVersion() {
        // Uses a literal key instead of a constant, and shares the version-code default with
        // getSDKVersionCode.
        if (developInfo != null && developInfo.contains("PacketVersion"))
            return developInfo.getString("PacketVersion");
        return DEFAULT_SDK_VERSIONCODE;
    }



    /**
     * 获取设备授权的地址，若没有，则返回null，接入方则使用默认中的角色授权地址
     * @return
     */
    public String getAuthURL() {
        String url = null;
        if (developInfo == null || !developInfo.contains(YQFMConstants.KEY_AUTH_URL))
            return url;
        else {
            url = developInfo.getString(YQFMConstants.KEY_AUTH_URL);
        }
        return url;
    }

    /**
     * 设置屏幕方向
     * @return
     */
    public String getOrientation() {
        if (developInfo == null || !developInfo.contains(YQFMConstants.key_ORIENTATION))
            return "landscape";
        else {
            return developInfo.getString(YQFMConstants.key_ORIENTATION);
        }
    }

    /**
     * 获取sdk versionCode
     * @return
     */
    public String getSDKVersionCode() {
        if (developInfo == null || !developInfo.contains(YQFMConstants.key_SDK_VERSION_CODE))
            return DEFAULT_SDK_VERSIONCODE;
        else {
            return developInfo.getString(YQFMConstants.key_SDK_VERSION_CODE);
        }
    }

    /**
     * 获取sdk versionName
     * @return
     */
    public String getSDKVersionName() {
        String defaultVersionName = "0.0.0";
        if (developInfo == null || !developInfo.contains(YQFMConstants.key_SDK_VERSION_NAME))
            return defaultVersionName;
        else {
            return developInfo.getString(YQFMConstants.key_SDK_VERSION_NAME);
        }
    }

    /*
     * 获取SDK的Version
     */
    public String getSDKVersion() {
        // HttpParamsUtils and UrlUtils send this default as yqfm_version when the configuration
        // has no version key.
        String version = "1.1.9";
        if (developInfo == null || !developInfo.contains(YQFMConstants.KEY_VERSION)) {
            return version;
        }
        return developInfo.getString(YQFMConstants.KEY_VERSION);
    }

    /**
     * 设置闪屏是否开启状态
     * @return
     */
    public boolean isHasSplash() {
        boolean shouldShow = false;
        // Any nonzero stored value enables the splash, so 1 and 2 both give true. A missing key
        // logs a warning that says which case occurred and returns false.
        if (developInfo != null && developInfo.contains(YQFMConstants.KEY_SPLASH))
            shouldShow = developInfo.getInt(YQFMConstants.KEY_SPLASH) == 0 ? false : true;
        else
            LogUtils.w(developInfo == null ? "this.developInfo is null" : "this.developInfo 中没有 YQFMConstants.KEY_SPLASH", YQFMConstants.KEY_SPLASH);
        return shouldShow;
    }

}
