/*
 * Registers the stored app ID with the given IWXAPI each time a broadcast arrives, ignoring the
 * intent's content; nothing happens if the API is null or the ID empty.
 */
package com.yq.sdk.user.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Description：微信注册广播接收者
 */

public class WxRegisterBroadcast extends BroadcastReceiver {

    private IWXAPI mWxApi;
    private String mWXAppID;

    public WxRegisterBroadcast(IWXAPI wxApi, String wxAppID) {
        mWxApi = wxApi;
        mWXAppID = wxAppID;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mWxApi != null && !TextUtils.isEmpty(mWXAppID)) {
            mWxApi.registerApp(mWXAppID);
        }
    }
}
