/*
 * Defines the contract each channel integration must implement: parsing parameters, starting the
 * SDK, wiring listeners, login, pay, logout, submitting extra data, exit and order extension. The
 * activity, state, switch flag and login result fields are shared with every subclass.
 */
package com.yq.fm.sdk;

import android.app.Activity;

import com.yq.fm.sdk.bean.PayParams;
import com.yq.fm.sdk.bean.SDKParams;
import com.yq.fm.sdk.bean.UserExtraData;

public abstract class ChannelSdk {

    protected Activity mActivity;
    /**
     * Each subclass starts in StateDefault and moves through the enum's states as its code sets
     * them.
     */
    protected SDKState state = SDKState.StateDefault;
    protected boolean isSwitch;
    protected String loginResult;
    /**
     * Because this field is static, all subclasses share one slot, and it stays null until some
     * code assigns it.
     */
    protected static ChannelSdk instance = null;

    public enum SDKState {
        StateDefault, StateIniting, StateInited, StateLogin, StateLogined;
    }

    public abstract void parseSDKParams(SDKParams params);

    protected abstract void initSdk(Activity context);

    public abstract void setAllSdkListenser();

    public abstract String[] initSDK(Activity context, SDKParams params);

    /**
     * 登录的接口
     */
    public abstract void login();

    /**
     * 开始支付接口
     *
     * @param params 支付所需的参数
     */
    public abstract void pay(PayParams params);

    /**
     * 退出渠道账号
     */
    public abstract void logout();

    /**
     * 提交用户扩展数据
     */
    public abstract boolean submitExtraData(UserExtraData data);

    /**
     * 渠道退出
     */
    public abstract void exit();

    /**
     * 获取订单扩展信息
     */
    public abstract String getOrderExtension();
}
