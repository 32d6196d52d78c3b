/*
 * Abstract base for channel user adapters that keeps the host activity and the supported method
 * names, forwards login, logout, extra-data submission and exit to channelSdk, and leaves the
 * other IUser calls as no-ops or false.
 */
package com.yq.fm.sdk.adapter;

import android.app.Activity;

import com.yq.fm.sdk.ChannelSdk;
import com.yq.fm.sdk.bean.UserExtraData;
import com.yq.fm.sdk.inter.IUser;

import java.util.ArrayList;
import java.util.List;

public abstract class YQFMUserAdapter implements IUser {
    protected Activity aContext;
    protected ChannelSdk channelSdk;
    protected List<String> supportedMethods;

    /**
     * channelSdk is not assigned here, yet login, logout, submitExtraData and exit dereference it,
     * so a subclass must set it first.
     */
    public YQFMUserAdapter(Activity activity) {
        this.aContext = activity;
        this.supportedMethods = new ArrayList<>();
    }

    /**
     * Appends to the existing list, and an empty array changes nothing.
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
        // An empty list means no restriction: with nothing registered, "login" returns true; with
        // only "login" registered, "exit" returns false.
        return (this.supportedMethods.size() == 0) || (this.supportedMethods.contains(methodName));
    }

    @Override
    public void login() {
        this.channelSdk.login();
    }

    @Override
    public void loginCustom(String customData) {

    }

    @Override
    public void logout() {
        this.channelSdk.logout();
    }

    @Override
    public void switchLogin() {

    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void postGiftCode(String code) {

    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public boolean submitExtraData(UserExtraData extraData) {
        return this.channelSdk.submitExtraData(extraData);
    }

    @Override
    public void exit() {
        this.channelSdk.exit();
    }
}
