/*
 * Singleton bridge between the YQFMSDK framework and YQGameCenter. Framework calls (init, login,
 * logout, exit, extra data) are forwarded to YQGameCenter, and its init, login, logout and exit
 * callbacks update the shared state field and report back through YQFMSDK. initSDK must run first:
 * it stores the activity, reads the version name and registers lifecycle forwarding. A login
 * requested before init succeeds is remembered in hasLoginRequest and replayed once the init
 * callback reports success. On login success the session data is joined into a query-style string
 * and passed to onLoginResult.
 */
package com.yq.fm.sdk.yqmw;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;

import com.yq.fm.sdk.ChannelSdk;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.bean.InitResult;
import com.yq.fm.sdk.bean.PayParams;
import com.yq.fm.sdk.bean.SDKParams;
import com.yq.fm.sdk.bean.UserExtraData;
import com.yq.fm.sdk.constant.YQFMCode;
import com.yq.fm.sdk.inter.IActivityCallback;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.NetworkUtils;
import com.yq.fm.sdk.utils.SDKUtils;
import com.yq.sdk.common.interfaces.YQExitListener;
import com.yq.sdk.common.interfaces.YQInitListener;
import com.yq.sdk.gamecenter.YQGameCenter;
import com.yq.sdk.user.bean.YQLoginBean;
import com.yq.sdk.user.bean.YQSubmitParams;
import com.yq.sdk.user.inter.YQLoginListener;
import com.yq.sdk.user.inter.YQSwitchLoginListener;

public class YQMWSdk extends ChannelSdk implements YQLoginListener, YQExitListener, YQInitListener, YQSwitchLoginListener {

    public static final String SDK_NAME = "yq";
    public static final String LOG_TAG = "yqmw sdk ==>";
    /**
     * Builds the key "YQFM_SDK_VERSION_NAME" that is looked up in SDKParams.
     */
    private static final String YQSDK_VERSION_NAME = "yqfm".toUpperCase() + "_SDK_VERSION_NAME";
    private static YQMWSdk instance;
    private Activity mActivity;
    private String mYQSDKVersionName;   //yq sdk版本名称
    private YQLoginBean mYQLoginBean;   //登录结果Bean
    /**
     * Set when login() arrives before init completes; cleared by initSDK and after the replay in
     * initListener.
     */
    private boolean hasLoginRequest = false;   //是否有登录请求

    private YQMWSdk(){
        state = SDKState.StateDefault;
    }

    /**
     * Lazily creates the single instance under a class lock, so all adapters share one state and
     * one login bean.
     */
    public static YQMWSdk getInstance(){
        if(instance == null){
            synchronized (YQMWSdk.class){
                if(instance == null){
                    instance = new YQMWSdk();
                }
            }
        }
        return instance;
    }


    @Override
    public String[] initSDK(Activity activity, SDKParams params) {
        // Also clears any pending login request left from an earlier run.
        state = SDKState.StateIniting;
        hasLoginRequest = false;
        mActivity = activity;
        parseSDKParams(params);
        //初始化sdk
        initSdk(activity);
        // 返回子渠道所支持的方法
        return new String[]{"login", "logout", "exit", "submitExtraData"};
    }

    @Override
    public void parseSDKParams(SDKParams params) {
        // Falls back to "1.0.0" when the params lack the key; the value becomes the
        // platformVersion field of the login result.
        mYQSDKVersionName = params.contains(YQSDK_VERSION_NAME) ? params.getString(YQSDK_VERSION_NAME) : "1.0.0";
    }

    @Override
    protected void initSdk(Activity activity) {
        setAllSdkListenser();
        YQGameCenter.initSdk(mActivity, this, this);
    }

    @Override
    public void setAllSdkListenser() {
        YQFMSDK.getInstance().setActivityCallback(new IActivityCallback() {

            @Override
            public void onCreate() {

            }

            @Override
            public void onStart() {
                YQGameCenter.onStart();
            }

            @Override
            public void onRestart() {
                YQGameCenter.onRestart();
            }

            @Override
            public void onResume() {
                YQGameCenter.onResume();
                LogUtils.w("Activity个数：" + SDKUtils.getActivityList().size());
            }

            @Override
            public void onPause() {
                YQGameCenter.onPause();
            }

            @Override
            public void onNewIntent(Intent intent) {
                YQGameCenter.onNewIntent(intent);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                YQGameCenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                //按键事件交给SDK处理
                return YQGameCenter.onKeyDown(keyCode,YQMWSdk.this);
            }

            @Override
            public void onStop() {
                YQGameCenter.onStop();
            }

            @Override
            public void onDestroy() {
                // Destroying the activity drops state back to default, so a later login is
                // deferred until a new init succeeds.
                state = SDKState.StateDefault;
                YQGameCenter.onDestroy();
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                YQGameCenter.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**********************************YQFM SDK请求方法*****************************************/
    @Override
    public void login() {
        //登录
        if (!checkNetWork()) {  //检测网络状态
            // With no network, CODE_NO_NETWORK is reported and no login is deferred either.
            return;
        }
        // Relies on SDKState declaration order. Below StateInited the request is deferred. Above
        // StateInited and up to StateLogined it is ignored as in progress or done. Otherwise a new
        // login starts; for example, from StateInited the state moves to StateLogin and
        // YQGameCenter.login is called.
        if (state.ordinal() < SDKState.StateInited.ordinal()) {
            Log.w(LOG_TAG, "yq sdk 还没有初始化成功");
            hasLoginRequest = true;
        } else {
            LogUtils.w("state:" + state);
            if (state.ordinal() > SDKState.StateInited.ordinal() && state.ordinal() <= SDKState.StateLogined.ordinal()) {
                Log.w(LOG_TAG, "yq sdk 正在登录中或已经登录了");
            } else {
                state = SDKState.StateLogin;   //切换到登录中的状态
                YQGameCenter.login(this);
            }
        }
    }

    @Override
    public void pay(PayParams payInfo) {

    }

    @Override
    public void logout() {
        //退出登录,注销
        YQGameCenter.logout();
    }

    @Override
    public void exit() {
        //退出SDK
        YQGameCenter.exit(this);
    }

    @Override
    public boolean submitExtraData(UserExtraData data) {
        //渠道的角色扩展接口，游戏运营方可在登录、角色创建、等级提交、付费等状态进行回调
        YQSubmitParams params = new YQSubmitParams();
        YQGameCenter.submitExtraData(params);
        // Reports false to the caller whatever the channel call did.
        return false;
    }

    @Override
    public String getOrderExtension() {
        return null;
    }

    /**********************************YQ SDK回调方法*****************************************/
    @Override
    public void initListener(int code, String msg) {
        // Code 1 is success and 0 is failure; any other code is only logged.
        LogUtils.w("init listener","code:" + code, "msg:" + msg);
        switch (code) {
            case 1:
                //初始化成功的时候
                YQFMSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(LOG_TAG,"yq sdk init success");
                        state = SDKState.StateInited;   //切换到SDK初始化成功的状态
                        YQFMSDK.getInstance().onInitResult(new InitResult(false));

                        YQFMSDK.getInstance().onResult(YQFMCode.CODE_INIT_SUCCESS, "yq sdk init success");  //子渠道初始化结果回调
                        //初始化成功后再重新去调用登录
                        if(hasLoginRequest){
                            LogUtils.w("重新调用登录方法");
                            // login() now sees StateInited and starts a real login; the flag is
                            // cleared only after the call.
                            login();
                            hasLoginRequest = false;
                        }
                    }
                });
                break;
            case 0:
                //初始化失败的时候
                Log.d(LOG_TAG,"yq sdk init fail");
                // Failure is handled on the callback thread and returns state to default, while
                // any pending login request stays set.
                state = SDKState.StateDefault;
                YQFMSDK.getInstance().onResult(YQFMCode.CODE_INIT_FAIL, "yq sdk init fail");
                break;
        }
    }

    @Override
    public void outlog() {
        Log.d(LOG_TAG,"sdk logout success");
        // Logout returns to StateInited, the state from which login() starts a new login.
        state = SDKState.StateInited;
        YQFMSDK.getInstance().onResult(YQFMCode.CODE_LOGOUT_SUCCESS, "yq sdk logout success");
        YQFMSDK.getInstance().onLogout();  //注销成功
    }

    @Override
    public void loginListener(int code, YQLoginBean yqLoginBean) {
        // Only codes 0 and 1 are handled; any other code leaves state unchanged.
        switch (code) {
            case 0:
                //登录失败的时候
                state = SDKState.StateInited;  //回到初始化成功的状态
                YQFMSDK.getInstance().onResult(YQFMCode.CODE_LOGIN_FAIL, "yq sdk login fail");
                break;
            case 1:
                //登录成功的时候
                state = SDKState.StateLogined;
                mYQLoginBean = yqLoginBean;
                //登录SDK成功后再组装登录验证结果
                String result = "sessionId=" + yqLoginBean.getSessionId() + "&yqSVCode=1.0.0&platformVersion=" +
                        mYQSDKVersionName + "&wxUserInfo=" + yqLoginBean.getExtension();
                LogUtils.i("loginListener", "YQLoginBean:" + mYQLoginBean.toString(), "result:" + result);
                // 通知登录成功
                YQFMSDK.getInstance().onResult(YQFMCode.CODE_LOGIN_SUCCESS, "yq sdk login success");  //回调给CP游戏
                //进行渠道登录验证
                YQFMSDK.getInstance().onLoginResult(result);
                break;
        }
    }

    @Override
    public void ExitListener(int code) {
        switch (code) {
            case 1:
                //退出游戏成功
                state = SDKState.StateInited;
                YQFMSDK.getInstance().onResult(YQFMCode.CODE_EXIT_SUCCESS, "yq sdk exit success");
                //直接退出就行
                YQFMSDK.getInstance().onExitResult();
                break;

            case 0:
                //退出游戏失败
                Log.w(LOG_TAG,"yq sdk exit failed");
                // State is left unchanged when exit fails.
                YQFMSDK.getInstance().onResult(YQFMCode.CODE_EXIT_FAILED, "yq sdk exit failed");
                break;
        }
    }


    /**
     * 检测网络是否可用
     * @return 网络可用时返回true
     */
    private boolean checkNetWork() {
        // Reports CODE_NO_NETWORK itself, so callers only need to stop when this returns false.
        if (!NetworkUtils.isConnected()) {
            YQFMSDK.getInstance().onResult(YQFMCode.CODE_NO_NETWORK, "当前网络不可用");
            return false;
        }
        return true;
    }
}
