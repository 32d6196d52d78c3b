/*
 * User adapter that binds to the YQMWSdk singleton, runs its initSDK during construction and
 * records the returned method names as supported. Login, logout, exit and extra-data calls are
 * forwarded to the singleton.
 */
package com.yq.fm.sdk.yqmw;

import android.app.Activity;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.adapter.YQFMUserAdapter;
import com.yq.fm.sdk.bean.UserExtraData;

public class YQMWUser extends YQFMUserAdapter {


    public YQMWUser(Activity activity) {
        super(activity);
        channelSdk = YQMWSdk.getInstance();
        // Constructing this adapter starts channel init, so YQFMSDK must already hold its SDK
        // params.
        setSupportedMethods(YQMWSdk.getInstance().initSDK(activity, YQFMSDK.getInstance().getSDKParams()));
    }

    @Override
    public void login() {
        YQMWSdk.getInstance().login();
    }

    @Override
    public void logout() {
        YQMWSdk.getInstance().logout();
    }

    @Override
    public boolean submitExtraData(UserExtraData data) {
        return YQMWSdk.getInstance().submitExtraData(data);
    }

    @Override
    public void exit() {
        YQMWSdk.getInstance().exit();
    }
}
