/*
 * On proxy create, hands the host Application to YQGameCenter.appData and logs the resulting
 * YQConstant.appData. The attach and configuration callbacks do nothing.
 */
package com.yq.fm.sdk.yqmw;

import android.content.Context;
import android.content.res.Configuration;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.inter.IApplicationListener;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.sdk.common.constant.YQConstant;
import com.yq.sdk.gamecenter.YQGameCenter;

public class YQMWProxyApplication implements IApplicationListener {

    @Override
    public void onProxyCreate() {
        YQGameCenter.appData(YQFMSDK.getInstance().getApplication());
        // Logs the text " null" when appData is unset, instead of passing null to the logger.
        LogUtils.w("yq sdk data", YQConstant.appData != null ? YQConstant.appData : " null");
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }
}
