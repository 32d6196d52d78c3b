package com.yq.fm.sdk.adapter;

import android.app.Activity;

import com.yq.fm.sdk.ChannelSdk;
import com.yq.fm.sdk.bean.PayParams;
import com.yq.fm.sdk.inter.IPay;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for channel pay adapters; pay and getOrderExtension forward to channelSdk, which a
 * subclass must set before those calls.
 */
public abstract class YQFMPayAdapter implements IPay {
    protected Activity aContext;
    protected ChannelSdk channelSdk;
    /**
     * Starts empty, and isSupportMethod reads an empty list as every method supported.
     */
    protected List<String> supportedMethods;

    public YQFMPayAdapter(Activity activity) {
        this.aContext = activity;
        this.supportedMethods = new ArrayList<>();
    }

    /**
     * Appends to the list. Two calls add both sets, and duplicates are kept. An empty array leaves
     * the list as it was.
     */
    protected void setSupportedMethods(String[] supportedMethods) {
        if (supportedMethods.length == 0)
            return;
        for (String methodName : supportedMethods) {
            this.supportedMethods.add(methodName);
        }
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // An empty list means every method counts as supported.
        return (this.supportedMethods.size() == 0) || (this.supportedMethods.contains(methodName));
    }

    @Override
    public void pay(PayParams params) {
        this.channelSdk.pay(params);
    }

    @Override
    public String getOrderExtension() {
        return this.channelSdk.getOrderExtension();
    }
}
