/*
 * Lazily created singleton that wraps the WeChat Open SDK handle for the host activity. initWxApi
 * must run first: it stores the activity, reads the app id and secret through DataUtils, then
 * creates and registers the IWXAPI. Until then, the getters and sendReqToWX throw
 * NullPointerException. registerReceiver and unregisterReceiver attach and remove a
 * WxRegisterBroadcast on that activity. getUserInfo hands a user-info request to NetworkUtil
 * together with the caller's Handler.
 */
package com.yq.sdk.user;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yq.sdk.user.bean.WXTokenBean;
import com.yq.sdk.user.constants.UserConstant;
import com.yq.sdk.user.inter.IWXAPIListener;
import com.yq.sdk.user.receiver.WxRegisterBroadcast;
import com.yq.sdk.user.utils.DataUtils;
import com.yq.sdk.user.utils.NetworkUtil;

import java.util.List;

public class WXAPIManager {

    private List<IWXAPIListener> mIWXAPIListeners;
    private IWXAPI mWxApi;
    private String mWXAppID;
    private String mWXAppSecret;
    private Activity mActivity;

    private WxRegisterBroadcast mWxRegisterBroadcast;

    private static WXAPIManager instance;

    private WXAPIManager() {
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static WXAPIManager getInstance() {
        if (instance == null) {
            synchronized (WXAPIManager.class) {
                if (instance == null) {
                    instance = new WXAPIManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取activity
     */
    public Activity getActivity() {
        if (mActivity == null) {
            throw new NullPointerException("请先调用initWxApi方法进行初始化");
        }
        return mActivity;
    }

    /**
     * 初始化微信
     */
    public void initWxApi(Activity activity) {
        this.mActivity = activity;
        mWXAppID = DataUtils.getDataByMetaKey(UserConstant.KEY_WXAPP_ID);
        mWXAppSecret = DataUtils.getDataByMetaKey(UserConstant.KEY_WXAPPSECRET);
        // mActivity is already set at this point, but when either value is empty the method throws
        // before mWxApi is created or replaced.
        if (TextUtils.isEmpty(mWXAppID) || TextUtils.isEmpty(mWXAppSecret)) {
            throw new NullPointerException("请在AndroidManifest.xml中正确配置为微信的参数");
        }
        // The false argument is the SDK's checkSignature flag.
        mWxApi = WXAPIFactory.createWXAPI(activity, mWXAppID, false);
        mWxApi.registerApp(mWXAppID);
    }

    /**
     * 注册到微信
     */
    public void registerReceiver() {
        // Must follow initWxApi, because the receiver is built from the current mWxApi and app id.
        // A second call overwrites the field, so only the latest receiver can be unregistered.
        mWxRegisterBroadcast = new WxRegisterBroadcast(mWxApi, mWXAppID);
        mActivity.registerReceiver(mWxRegisterBroadcast, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * 取消注册
     */
    public void unregisterReceiver() {
        // Does nothing when initWxApi or registerReceiver never ran.
        if (mActivity != null && mWxRegisterBroadcast != null) {
            mActivity.unregisterReceiver(mWxRegisterBroadcast);
        }
    }

    /**
     * 发送请求到微信
     */
    public void sendReqToWX(BaseReq baseReq) {
        if (mWxApi == null) {
            throw new NullPointerException("mWxApi 不能为空，请先调用initWxApi方法进行初始化");
        }
        mWxApi.sendReq(baseReq);
    }

    /**
     * 获取IWXAPI
     */
    public IWXAPI getWXAPI() {
        if (mWxApi == null) {
            throw new NullPointerException("mWxApi 不能为空，请先调用initWxApi方法进行初始化");
        }
        return mWxApi;
    }

    /**
     * 获取微信AppId
     */
    public String getWXAppId() {
        // Checks the stored id rather than mWxApi, so an id that was read but empty also throws
        // here.
        if (TextUtils.isEmpty(mWXAppID)) {
            throw new NullPointerException("mWxApi 不能为空，请先调用initWxApi方法进行初始化");
        }
        return mWXAppID;
    }

    /**
     * 获取微信AppSecret
     */
    public String getWXAppSecret() {
        if (TextUtils.isEmpty(mWXAppSecret)) {
            throw new NullPointerException("mWxApi 不能为空，请先调用initWxApi方法进行初始化");
        }
        return mWXAppSecret;
    }

    /**
     * 通过微信token获取用户数据
     */
    public void getUserInfo(Handler handler, WXTokenBean wxTokenBean) {
        // The token's access_token and openid are inserted into the query as they are.
        String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", wxTokenBean.getAccess_token(), wxTokenBean.getOpenid());
        // 21684 is the message code that YQUserCenter's mHandler matches to parse the JSON
        // user-info result.
        NetworkUtil.sendWXAPI(handler, url, 21684);
    }
}
