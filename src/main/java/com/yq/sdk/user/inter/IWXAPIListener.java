/*
 * Callback pair that receives WeChat OpenSDK responses and requests together with the activity
 * that received them.
 */
package com.yq.sdk.user.inter;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIListener {

    void onResp(Activity activity, BaseResp baseResp);

    void onReq(Activity activity, BaseReq baseReq);
}
