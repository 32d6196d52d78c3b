// Stand-in for com.anythink.core.common.base.SdkManager of the ad SDK around AdCache (not served
// by any registry): holds the SDK's context and app id, set by a test as the ad SDK would.
package com.anythink.core.common.base;

import android.content.Context;

public class SdkManager {
    private static SdkManager instance;
    private Context context;
    private String appId;

    private SdkManager() {
    }

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public synchronized Context getContext() {
        return context;
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    public synchronized String getAppId() {
        return appId;
    }

    public synchronized void setAppId(String appId) {
        this.appId = appId;
    }
}
