/*
 * Pay adapter for this channel that binds the base adapter to the YQMWSdk singleton.
 */
package com.yq.fm.sdk.yqmw;

import android.app.Activity;

import com.yq.fm.sdk.adapter.YQFMPayAdapter;

public class YQMWPay extends YQFMPayAdapter {

    public YQMWPay(Activity activity) {
        super(activity);
        channelSdk = YQMWSdk.getInstance();
    }
}
