/*
 * Singleton facade that forwards setup calls to SDKUtils and SDKDataUtils. It registers the
 * Application for activity tracking, sets the two log switches and initialises base data.
 * getInstance uses double-checked locking on a volatile field, so concurrent first calls create
 * only one instance.
 */
package com.yq.sdk.common.manager;

import android.app.Application;
import android.content.Context;

import com.yq.sdk.common.utils.SDKDataUtils;
import com.yq.sdk.common.utils.SDKUtils;

/**
 * SDK 基础管理：初始化工具类、日志和基础数据
 */
public class SDKManager {

    private static volatile SDKManager instance;

    private SDKManager() {
    }

    public static SDKManager getInstance() {
        if (instance == null) {
            synchronized (SDKManager.class) {
                if (instance == null) {
                    instance = new SDKManager();
                }
            }
        }
        return instance;
    }

    /**
     * 把 Application 交给 SDKUtils，开始跟踪 Activity
     */
    public void init(Context context) {
        // Any Context of the app works because only its application context is passed on.
        // SDKUtils.init ignores repeated calls with the same Application.
        SDKUtils.init((Application) context.getApplicationContext());
    }

    /**
     * 日志总开关
     */
    public void initLog(boolean isLog) {
        SDKUtils.initLog(isLog);
    }

    /**
     * 控制台输出开关
     */
    public void controlLog(boolean isDebug) {
        SDKUtils.controlLog(isDebug);
    }

    /**
     * 初始化基础数据
     */
    public void initSDKData(Context context) {
        SDKDataUtils.initSDKData(context);
    }
}
