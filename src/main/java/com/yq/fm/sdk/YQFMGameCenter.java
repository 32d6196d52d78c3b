/*
 * Static front door for the game. Each method logs its name, then hands the call to the YQFMSDK
 * singleton or to one of the plugin singletons for user, pay, withdraw, share and identity. The
 * host calls setSDKListener and init with its activity, then login, pay and the other features. It
 * also relays its own activity lifecycle and result callbacks through the matching methods here.
 * onCreate and onDestroy pair up to register and unregister an app status listener on the activity
 * that YQFMSDK.getContext returns.
 */
package com.yq.fm.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.Log;

import com.yq.fm.sdk.antiaddiction.YQFMAntiAddiction;
import com.yq.fm.sdk.bean.PayParams;
import com.yq.fm.sdk.bean.ShareParams;
import com.yq.fm.sdk.bean.UserExtraData;
import com.yq.fm.sdk.bean.WithdrawBean;
import com.yq.fm.sdk.inter.IWithdrawListener;
import com.yq.fm.sdk.permission.PermissionUtils;
import com.yq.fm.sdk.plugin.YQFMIdentify;
import com.yq.fm.sdk.plugin.YQFMPay;
import com.yq.fm.sdk.plugin.YQFMShare;
import com.yq.fm.sdk.plugin.YQFMUser;
import com.yq.fm.sdk.plugin.YQFMWithdraw;
import com.yq.fm.sdk.utils.AppUtils;
import com.yq.fm.sdk.utils.DevelopInfoUtils;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.SDKUtils;

/**
 * 统一对外API接口类
 */
public class YQFMGameCenter {

    /**
     * 设置SDK监听回调
     *
     * @param listener SDK回调
     */
    public static void setSDKListener(YQFMSDKListener listener) {
        LogUtils.d("setSDKListener");
        YQFMSDK.getInstance().setSDKListener(listener);
    }

    /**
     * 初始化
     */
    public static void init(Activity context) {
        Log.d("yqfm sdk ==> ", "sdk start init");
        YQFMSDK.getInstance().init(context);
    }

    /**
     * 调用SDK登录
     */
    public static void login() {
        LogUtils.d("login");
        // The SDK's isLogin flag is set before the user plugin's login runs, so it is already true
        // during that call.
        YQFMSDK.getInstance().isLogin = true;
        YQFMUser.getInstance().login();
    }

    public static String getOrientation() {
        return DevelopInfoUtils.getInstance().getOrientation();
    }

    /**
     * 退出账户,返回登录界面
     */
    public static void logout() {
        LogUtils.d("logout");
        // The anti-addiction timer is stopped before the user plugin handles logout.
        YQFMAntiAddiction.getInstance().stopTimer();
        YQFMUser.getInstance().logout();
    }

    /**
     * 上报游戏中用户的额外数据
     *
     * @param data 渠道商需要的额外数据
     */
    public static void submitExtraData(UserExtraData data) {
        // data.toString() runs for the log line, so a null data throws NullPointerException before
        // the user plugin is reached.
        LogUtils.d("submitExtraData->" + data.toString());
        YQFMUser.getInstance().submitExtraData(data);
    }

    /**
     * 显示渠道退出界面
     */
    public static void exit() {
        LogUtils.d("exit");
        YQFMUser.getInstance().exit();
    }

    /**
     * 支付接口
     *
     * @param data 支付所需的参数
     */
    public static void orderAndPay(PayParams data) {
        LogUtils.d("orderAndPay->" + data.toString());
        // The return values of these two calls are not used; they simply run before the pay plugin
        // takes the order. As with submitExtraData, a null data fails at the earlier log line.
        YQFMSDK.getInstance().getIdentifyInfo();
        DevelopInfoUtils.getInstance().getCurrChannel();
        YQFMPay.getInstance().orderAndPay(data);
    }

    public static void withdraw(WithdrawBean withdrawBean, @NonNull IWithdrawListener withdrawListener) {
        // withdrawBean is logged through toString, so it must be non-null; the listener is
        // declared NonNull and passed straight to the withdraw plugin.
        LogUtils.w("yqfm gamecenter withdraw ==> ", withdrawBean.toString());
        YQFMWithdraw.getInstance().withdraw(withdrawBean, withdrawListener);
    }

    /**
     * 分享
     */
    public static void share(ShareParams params) {
        // params is logged through toString, so a null params throws before the share plugin is
        // called.
        LogUtils.d("share->" + params.toString());
        YQFMShare.getInstance().share(params);
    }

    /**
     * 是否实名认证
     */
    public static boolean isIdentify() {
        LogUtils.d("isIdentify");
        return YQFMIdentify.getInstance().isIdentify();
    }

    /**
     * 是否成年
     */
    public static boolean isAudlt() {
        LogUtils.d("isAudlt");
        return YQFMIdentify.getInstance().isAudlt();
    }

    public static int getApkVersionCode() {
        LogUtils.d("getApkVersionCode");
        return YQFMSDK.getInstance().getGameVersionCode();
    }

    public static String getApkVersionName() {
        LogUtils.d("getApkVersionName");
        return YQFMSDK.getInstance().getVersionName();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("onActivityResult");
        YQFMSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onBackPressed() {
        LogUtils.d("onBackPressed");
        YQFMSDK.getInstance().onBackPressed();
    }

    public static void onCreate() {
        LogUtils.d("onCreate");
        // The activity is captured as final so the anonymous listener can read it. The listener is
        // registered only when the activity is non-null, and each callback just logs the
        // activity's class name.
        final Activity activity = YQFMSDK.getInstance().getContext();
        if (activity != null) {
            AppUtils.registerAppStatusChangedListener(activity, new SDKUtils.OnAppStatusChangedListener() {
                @Override
                public void onForeground() {
                    Log.i("YQFMSDK", "activity (" + (activity == null ? "null" : activity.getClass().getName()) + ") " + "foreground");
                }

                @Override
                public void onBackground() {
                    Log.i("YQFMSDK", "activity (" + (activity == null ? "null" : activity.getClass().getName()) + ") " + "background");
                }
            });
        }
        // The SDK's onCreate runs whether or not a listener was registered.
        YQFMSDK.getInstance().onCreate();
    }

    public static void onStart() {
        LogUtils.d("onStart");
        YQFMSDK.getInstance().onStart();
    }

    public static void onPause() {
        LogUtils.d("onPause");
        YQFMSDK.getInstance().onPause();
    }

    public static void onResume() {
        LogUtils.d("onResume");
        YQFMSDK.getInstance().onResume();
    }

    public static void onNewIntent(Intent newIntent) {
        LogUtils.d("onNewIntent");
        YQFMSDK.getInstance().onNewIntent(newIntent);
    }

    public static void onStop() {
        LogUtils.d("onStop");
        YQFMSDK.getInstance().onStop();
    }

    public static void onDestroy() {
        LogUtils.d("onDestroy");
        // The activity is looked up again at destroy time rather than reused from onCreate.
        // Unregistering happens only when it is non-null, and the SDK's onDestroy always runs
        // afterwards.
        Activity activity = YQFMSDK.getInstance().getContext();
        if (activity != null) {
            AppUtils.unregisterAppStatusChangedListener(activity);
        }
        YQFMSDK.getInstance().onDestroy();
    }

    public static void onRestart() {
        LogUtils.d("onRestart");
        YQFMSDK.getInstance().onRestart();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        LogUtils.d("onConfigurationChanged");
        YQFMSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Unlike the other forwarders, this one passes the permission result to the SDK without
        // logging.
        YQFMSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 权限是否已授予。
     * @param permission 权限名
     */
    public boolean isGranted(final String permission) {
        // This method is not static, unlike the rest of the class, so a caller needs a
        // YQFMGameCenter instance to reach PermissionUtils through it.
        return PermissionUtils.isGranted(permission);
    }

}
