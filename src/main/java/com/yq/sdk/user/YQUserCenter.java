/*
 * Singleton that drives WeChat login for the host game and caches the result. initUserCenter
 * stores the activity and listeners, reads the login-mode flag, restores the encrypted token and
 * user info from SharedPreferences, and then sets up WXAPIManager and its receiver. login reuses
 * that cache through loginByCache, which chooses direct login, token refresh or new authorisation
 * by the token's age. If the cache is missing, login starts authorisation through YQLoginActivity
 * or a direct SendAuth request. Results from YQLoginActivity return through onActivityResult. The
 * user-info reply lands on mHandler, which passes it to NetworkUtil.registerOrLogin with the
 * stored login listener.
 */
package com.yq.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yq.sdk.common.constant.YQCode;
import com.yq.sdk.common.constant.YQConstant;
import com.yq.sdk.common.interfaces.YQExitListener;
import com.yq.sdk.common.interfaces.YQHttpListener;
import com.yq.sdk.common.interfaces.YQInitListener;
import com.yq.sdk.common.interfaces.YQLifeCycle;
import com.yq.sdk.common.utils.ActivityUtils;
import com.yq.sdk.common.utils.AppUtils;
import com.yq.sdk.common.utils.EncryptUtil;
import com.yq.sdk.common.utils.LogUtils;
import com.yq.sdk.common.utils.SPUtils;
import com.yq.sdk.common.view.CommonAlertDialog;
import com.yq.sdk.user.activity.YQLoginActivity;
import com.yq.sdk.user.bean.WXTokenBean;
import com.yq.sdk.user.bean.WXUserInfoBean;
import com.yq.sdk.user.bean.YQSubmitParams;
import com.yq.sdk.user.constants.UserConstant;
import com.yq.sdk.user.inter.YQLoginListener;
import com.yq.sdk.user.inter.YQSwitchLoginListener;
import com.yq.sdk.user.utils.NetworkUtil;

public class YQUserCenter implements YQLifeCycle {
    /**
     * loginByCache compares this against millisecond differences from System.currentTimeMillis, so
     * 180000 is three minutes. A token younger than that is used directly.
     */
    public final static long ONE_hours = 180000L;
    /**
     * 300000 ms is five minutes; a token at least this old forces new authorisation.
     */
    public final static long THIRTY_DAYS = 300000L;
    private static YQUserCenter instance;

    private Activity mActivity;
    /**
     * Defaults to true, and initUserCenter overrides it from the appData key IS_SDKLOGIN_ACT. True
     * routes authorisation through YQLoginActivity; false sends the SendAuth request directly.
     */
    private boolean isYQLoginActivity = true;
    /**
     * login uses the cache only when both this bean and mWXTokenBean are non-null. clearWXUserInfo
     * nulls both.
     */
    private WXUserInfoBean mWXUserInfoBean;
    private WXTokenBean mWXTokenBean;
    private YQLoginListener mYQLoginListener;
    private YQExitListener mYQExitListener;
    private YQInitListener mYQInitListener;
    private YQSwitchLoginListener mYQSwitchLoginListener;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle;
            Gson gson = new Gson();
            switch (msg.what) {
                case 21684:
                    bundle = msg.getData();
                    LogUtils.w("用户信息", bundle.getString("result"));
                    // The parsed bean replaces the in-memory user info before errcode is checked,
                    // so an error reply also overwrites mWXUserInfoBean. This bean is not written
                    // back to the preference cache here.
                    mWXUserInfoBean = gson.fromJson(bundle.getString("result"), WXUserInfoBean.class);
                    // A non-zero errcode reports failure to the stored login listener. Zero goes
                    // on to NetworkUtil.registerOrLogin with that same listener.
                    if (mWXUserInfoBean.getErrcode() != 0) {
                        YQUserCenter.getInstance().getYQLoginListener().loginListener(YQCode.FAIL, null);
                    } else {
                        NetworkUtil.registerOrLogin(mWXUserInfoBean, YQUserCenter.getInstance().getYQLoginListener());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private YQUserCenter() {
    }

    public static YQUserCenter getInstance() {
        if (instance == null) {
            synchronized (YQUserCenter.class) {
                if (instance == null) {
                    instance = new YQUserCenter();
                }
            }
        }
        return instance;
    }

    public void initUserCenter(Activity activity, YQInitListener yqInitListener, YQSwitchLoginListener switchLoginListener) {
        // Exceptions are printed and swallowed. A missing WeChat app id or secret throws from
        // initWxApi, so registerReceiver is skipped and yqInitListener hears nothing.
        try {
            mActivity = activity;
            mYQInitListener = yqInitListener;
            mYQSwitchLoginListener = switchLoginListener;
            isYQLoginActivity = YQConstant.appData.getBoolean("IS_SDKLOGIN_ACT", true);
            // Runs before the WeChat setup, so the cache is restored even if initWxApi later
            // throws.
            initUserInfo();
            WXAPIManager.getInstance().initWxApi(activity);
            WXAPIManager.getInstance().registerReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void login(@NonNull final YQLoginListener yqLoginListener) {
        // Stored before anything else, because mHandler, handleLoginResult and loginByCache report
        // through this field, not through the parameter.
        mYQLoginListener = yqLoginListener;
        // The checks run 100 ms later through AppUtils.runOnUiThreadDelayed, so login returns
        // before the cache is inspected.
        AppUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // If either cached bean is missing, the cache is unusable. Clearing it also
                    // drops the other half, so a new authorisation never pairs with stale data.
                    if (mWXTokenBean == null || mWXUserInfoBean == null) {
                        LogUtils.w("token 或用户信息为空，授权登录");
                        clearWXUserInfo();
                        // 使用Activity界面登录
                        if (isYQLoginActivity) {
                            Intent loginIntent = new Intent(mActivity, YQLoginActivity.class);
                            // The outcome comes back through this class's onActivityResult with
                            // request code 21681, provided the host forwards it there.
                            mActivity.startActivityForResult(loginIntent, 21681);
                        } else {
                            sendLoginReqToWX();
                        }
                        return;
                    }
                    loginByCache();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only this catch reports to the parameter directly; every other path uses
                    // mYQLoginListener.
                    yqLoginListener.loginListener(YQCode.FAIL, null);
                }
            }
        }, 100);
    }

    /**
     * Matches login's no-cache branch but runs at once, with no delay and no new listener. Results
     * go to whichever listener the last login call stored.
     */
    public void relogin() {
        clearWXUserInfo();
        // 使用Activity界面登录
        if (isYQLoginActivity) {
            Intent loginIntent = new Intent(mActivity, YQLoginActivity.class);
            mActivity.startActivityForResult(loginIntent, 21681);
        } else {
            sendLoginReqToWX();
        }
    }

    /**
     * After 100 ms, wipes the cache and calls the init listener's outlog; no login listener is
     * notified.
     */
    public void logout() {
        AppUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                clearWXUserInfo();
                if (mYQInitListener != null) {
                    mYQInitListener.outlog();
                }
            }
        }, 100);
    }

    public void exit(final YQExitListener yqExitListener) {
        LogUtils.w("exit game start");
        // Returns without calling yqExitListener when no activity is set or ActivityUtils reports
        // it no longer alive.
        if (mActivity == null || !ActivityUtils.isActivityAlive(mActivity)) {
            return;
        }
        AppUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                CommonAlertDialog exitDialog = new CommonAlertDialog(mActivity);
                exitDialog.setTitleText("温馨提示");
                // The confirm button carries the cancel label and reports EXIT_FAIL. The cancel
                // button set below carries the quit-game label and reports EXIT_SUCCEED.
                exitDialog.setConfirmText("取消");
                exitDialog.setConfirmClickListener(new CommonAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog commonAlertDialog) {
                        commonAlertDialog.dismissWithAnimation();
                        LogUtils.w("用户取消");
                        if (yqExitListener != null) {
                            yqExitListener.ExitListener(YQCode.EXIT_FAIL);
                        }
                    }
                });
                exitDialog.setCancelText("退出游戏");
                exitDialog.setCancelClickListener(new CommonAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog commonAlertDialog) {
                        commonAlertDialog.dismissWithAnimation();
                        LogUtils.w("用户退出游戏");
                        if (yqExitListener != null) {
                            yqExitListener.ExitListener(YQCode.EXIT_SUCCEED);
                        }
                    }
                });
                exitDialog.show();
            }
        }, 100);
    }

    public void submitExtraData(YQSubmitParams sdkParams) {
    }

    /**
     * 获取activity
     */
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 获取用户中心所有activity
     */
    public String[] getUserCenterAllActivities() {
        return UserConstant.ACTIVITYS;
    }

    /**
     * 获取登录监听
     */
    public YQLoginListener getYQLoginListener() {
        return mYQLoginListener;
    }

    public void saveWXUserInfo() {
        // Needs both beans; otherwise it logs which one is null and writes nothing.
        if (mWXTokenBean == null || mWXUserInfoBean == null) {
            LogUtils.e("微信token(" + (mWXTokenBean == null) + ") 和用户数据（" + (mWXUserInfoBean == null) + "）异常，无法正常缓存");
            return;
        }
        // Each bean is serialised with Gson, encrypted, and stored under an encrypted form of its
        // name. initUserInfo finds the entries only if encrypt returns the same output for
        // "wx_token" and "wx_userInfo" on every call. If an exception occurs after the token
        // write, the token stays stored without user info, which initUserInfo treats as needing
        // authorisation.
        try {
            // 保存token
            Gson gson = new Gson();
            String json = gson.toJson(mWXTokenBean);
            String encrypted = EncryptUtil.getInstance(AppUtils.getApp()).encrypt(json);
            LogUtils.w("保存token数据", "加密后的数据：" + encrypted);
            String key = EncryptUtil.getInstance(mActivity).encrypt("wx_token");
            SPUtils.setString(AppUtils.getApp(), UserConstant.SP_FILE_CACHE_WXLOGIN, key, encrypted);

            // 保存用户数据
            json = gson.toJson(mWXUserInfoBean);
            encrypted = EncryptUtil.getInstance(AppUtils.getApp()).encrypt(json);
            LogUtils.w("保存用户数据：" + json, "加密后的数据：" + encrypted);
            key = EncryptUtil.getInstance(mActivity).encrypt("wx_userInfo");
            SPUtils.setString(AppUtils.getApp(), UserConstant.SP_FILE_CACHE_WXLOGIN, key, encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除微信用户数据，需要重新授权登录
     */
    public void clearWXUserInfo() {
        mWXTokenBean = null;
        mWXUserInfoBean = null;
        // Clears the whole SP_FILE_CACHE_WXLOGIN file with a synchronous commit, not just the two
        // keys. mActivity must already be set.
        SPUtils.getPreference(mActivity, UserConstant.SP_FILE_CACHE_WXLOGIN).edit().clear().commit();
    }

    public WXTokenBean getWXTokenBean() {
        return mWXTokenBean;
    }

    public void setWXTokenBean(WXTokenBean mWXTokenBean) {
        this.mWXTokenBean = mWXTokenBean;
    }

    public WXUserInfoBean getWXUserInfoBean() {
        return mWXUserInfoBean;
    }

    public void setWXUserInfoBean(WXUserInfoBean mWXUserInfoBean) {
        this.mWXUserInfoBean = mWXUserInfoBean;
    }

    /**
     * 获取openid
     */
    public String getOpenid() {
        // Prefers the token's openid and falls back to the user info only when the token bean is
        // null, not when its openid is null. Returns null when neither bean is loaded.
        String openid = null;
        if (mWXTokenBean != null) {
            openid = mWXTokenBean.getOpenid();
        } else if (mWXUserInfoBean != null) {
            openid = mWXUserInfoBean.getOpenid();
        }
        return openid;
    }

    @Override
    public void onStart() {
        LogUtils.d("onstart");
    }

    @Override
    public void onRestart() {
        LogUtils.d("onRestart");
    }

    @Override
    public void onResume() {
        LogUtils.d("onResume");
    }

    @Override
    public void onPause() {
        LogUtils.d("onPause");
    }

    @Override
    public void onStop() {
        LogUtils.d("onStop");
    }

    @Override
    public void onDestroy() {
        LogUtils.d("onDestroy");
        // Removes the receiver that initUserCenter registered through WXAPIManager.
        WXAPIManager.getInstance().unregisterReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("onActivityResult",
                "requestCode:" + requestCode,
                "resultCode:" + resultCode,
                "data:" + (data == null ? " null" : String.valueOf(data.getExtras()))
        );
        // Every result is passed on; handleLoginResult ignores request codes other than 21681.
        handleLoginResult(requestCode, resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.d("onRequestPermissionsResult",
                "requestCode:" + requestCode,
                "permissions:" + permissions,
                "grantResults:" + grantResults
        );
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        LogUtils.d("onNewIntent");
    }

    /**
     * 处理登录界面的回调
     */
    private void handleLoginResult(int requestCode, int resultCode) {
        // Only results from the YQLoginActivity launch are handled. 21682 starts the WeChat
        // request and 21685 reports failure. Any other code relaunches the screen after 200 ms, or
        // reports failure when isYQLoginActivity is false.
        if (requestCode == 21681) {
            switch (resultCode) {
                case 21682:
                    LogUtils.w("发送微信登录请求");
                    // 发送微信登录请求
                    sendLoginReqToWX();
                    break;
                case 21685:
                    LogUtils.w("用户取消登录请求");
                    // Code 0 with a null bean signals cancellation to the caller of login, if any.
                    if (mYQLoginListener != null) {
                        mYQLoginListener.loginListener(YQCode.FAIL, null);
                    }
                    break;
                default:
                    AppUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.w("重新拉起登录界面");
                            // 使用Activity界面登录
                            if (isYQLoginActivity) {
                                Intent loginIntent = new Intent(mActivity, YQLoginActivity.class);
                                mActivity.startActivityForResult(loginIntent, 21681);
                            } else {
                                mYQLoginListener.loginListener(YQCode.FAIL, null);
                            }
                        }
                    }, 200);
                    break;
            }
        }
    }

    /**
     * 发送微信登录请求
     */
    private void sendLoginReqToWX() {
        // send oauth request
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo requests profile access, which the later userinfo call relies on. WeChat
        // returns the state string with its response.
        req.scope = "snsapi_userinfo";
        req.state = "yq_wx_login";
        // Throws NullPointerException if initWxApi never completed.
        WXAPIManager.getInstance().sendReqToWX(req);
    }

    /**
     * 初始化保存数据的Preferences
     */
    private SharedPreferences initPreferences(@NonNull Context context) {
        // Opens the same preference file that saveWXUserInfo writes and clearWXUserInfo wipes.
        return SPUtils.getPreference(context, UserConstant.SP_FILE_CACHE_WXLOGIN);
    }

    /**
     * 初始化用户数据
     */
    private void initUserInfo() {
        // Stops at the first missing entry. A missing token leaves both beans null; missing user
        // info leaves only the token loaded. login treats either case as needing authorisation.
        try {
            String key = EncryptUtil.getInstance(mActivity).encrypt("wx_token");
            String stored = SPUtils.getString(AppUtils.getApp(), UserConstant.SP_FILE_CACHE_WXLOGIN, key, null);
            if (TextUtils.isEmpty(stored)) {
                LogUtils.w("微信的access_token、refresh_token 为空，需要授权登录 ");
                return;
            }
            Gson gson = new Gson();
            // Decryption or parse failures fall into the catch below, which only prints them;
            // beans assigned before the failure keep their values.
            mWXTokenBean = gson.fromJson(EncryptUtil.getInstance(mActivity).decrypt(stored), WXTokenBean.class);

            key = EncryptUtil.getInstance(mActivity).encrypt("wx_userInfo");
            stored = SPUtils.getString(AppUtils.getApp(), UserConstant.SP_FILE_CACHE_WXLOGIN, key, null);
            if (TextUtils.isEmpty(stored)) {
                LogUtils.w("微信的用户信息为空，需要重新授权");
                return;
            }
            mWXUserInfoBean = gson.fromJson(EncryptUtil.getInstance(mActivity).decrypt(stored), WXUserInfoBean.class);
            LogUtils.w("token:" + mWXTokenBean.toString(), "用户信息：" + mWXUserInfoBean.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cache login by wxtoken and user info
     */
    private void loginByCache() {
        long time;
        // Called only when both beans are non-null. getTime is the millisecond stamp that the
        // refresh path sets.
        long nowTime = System.currentTimeMillis();
        LogUtils.w(nowTime, mWXTokenBean.getTime(), ONE_hours, THIRTY_DAYS);
        // 比较access_token 和 refresh_token 的时间
        time = nowTime - mWXTokenBean.getTime();
        if (time < ONE_hours) {
            // access_token 未过期，直接利用缓存信息，进行注册登录
            LogUtils.w(nowTime, mWXTokenBean.getTime(), ONE_hours, "access_token 的时间没有超过1小时，直接利用缓存信息，进行注册登录");
            // Uses the cached profile with no token refresh or new profile request.
            NetworkUtil.registerOrLogin(mWXUserInfoBean, mYQLoginListener);
        } else if (time >= THIRTY_DAYS) {
            LogUtils.w(nowTime, mWXTokenBean.getTime(), THIRTY_DAYS, "refresh_token 的时间超过29天了，清除缓存信息，重新重新授权");
            // refresh_token 也过期了，需要重新授权
            clearWXUserInfo();
            // 使用Activity界面登录
            if (isYQLoginActivity) {
                Intent loginIntent = new Intent(mActivity, YQLoginActivity.class);
                mActivity.startActivityForResult(loginIntent, 21681);
            } else {
                sendLoginReqToWX();
            }
        } else {
            LogUtils.w("access_token 的时间超过1小时，refresh_token 没有超过29天，需要刷新access_token,重新获取用户信息，并进行注册登录");
            // On success the new token is stamped and cached, then the profile is requested again.
            // The reply reaches mHandler under code 21684, which completes the login with
            // mYQLoginListener.
            NetworkUtil.refreshToken(mWXTokenBean, new YQHttpListener() {
                @Override
                public void succeed(String result) {
                    Gson gson = new Gson();
                    mWXTokenBean = gson.fromJson(result, WXTokenBean.class);
                    // Stamping restarts both age windows, so another login within 180000 ms takes
                    // the direct branch.
                    mWXTokenBean.setTime(System.currentTimeMillis());
                    // mWXUserInfoBean still holds the old profile here, so the cache pairs the new
                    // token with it. mHandler later replaces only the in-memory bean.
                    saveWXUserInfo();
                    WXAPIManager.getInstance().getUserInfo(mHandler, mWXTokenBean);
                }

                @Override
                public void fail(String reason) {
                    // A failed refresh drops the cache and falls back to new authorisation, as the
                    // expired branch does.
                    clearWXUserInfo();
                    if (isYQLoginActivity) {
                        Intent loginIntent = new Intent(mActivity, YQLoginActivity.class);
                        mActivity.startActivityForResult(loginIntent, 21681);
                    } else {
                        sendLoginReqToWX();
                    }
                }
            });
        }
    }
}
