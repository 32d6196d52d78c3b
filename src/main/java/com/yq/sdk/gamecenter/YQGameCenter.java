/*
 * Static facade that hands each game-facing call to the object returned by YQSdk.getInstance().
 * Login, logout, withdraw, onActivityResult, onNewIntent, onStart, onPause, onResume and onRestart
 * are passed on only when isAllConfigReady() is true. Otherwise they return silently, and neither
 * loginListener nor iWithdrawListener is ever invoked. The remaining calls, including the setup
 * calls, exit, submitExtraData, onStop, onDestroy and the permission result, are forwarded with no
 * readiness check. The host activity is expected to call the lifecycle methods from its own
 * matching callbacks.
 */
package com.yq.sdk.gamecenter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.yq.sdk.common.YQSdk;
import com.yq.sdk.common.interfaces.YQExitListener;
import com.yq.sdk.common.interfaces.YQInitListener;
import com.yq.sdk.pay.bean.YQWithdrawBean;
import com.yq.sdk.pay.inter.IWithdrawListener;
import com.yq.sdk.user.bean.YQSubmitParams;
import com.yq.sdk.user.inter.YQLoginListener;
import com.yq.sdk.user.inter.YQSwitchLoginListener;

/**
 * 游戏中心，游戏对外接口
 */

public class YQGameCenter {

    /**
     * 获取需要配置的权限
     * @param application 应用
     */
    public static void appData(Application application){
        // Passed straight through without a readiness check, so it can be called before initSdk.
        YQSdk.getInstance().appData(application);
    }

    /**
     * 初始化SDK
     * 1.初始化配置信息
     * 2.初始化支付中心
     * 3.初始化用户中心
     * @param activity 初始化activity
     * @param initListener 初始化结果回调
     * @param switchLoginListener 切换账户,自定义切换回调
     */
    public static void initSdk(@NonNull Activity activity, YQInitListener initListener, YQSwitchLoginListener switchLoginListener) {
        // Not gated by isAllConfigReady, unlike login and the other account calls.
        YQSdk.getInstance().initSdk(activity,initListener,switchLoginListener);
    }

    /**
     * 调试模式
     * @param isDebug 是否为调试模式（false，直接退出，游戏不阻塞）
     */
    public static void setDebug(boolean isDebug){
        YQSdk.getInstance().setDebug(isDebug);
    }

    /**
     * 登陆到服务器
     * 每次游戏需要创建一个方法，方便sdk维护
     * @param loginListener 登陆回调
     */
    public static void login(YQLoginListener loginListener) {
        // When the SDK is not ready the call is dropped, and loginListener never hears back, so a
        // caller waiting on it gets no result.
        if (YQSdk.getInstance().isAllConfigReady()) {
            YQSdk.getInstance().login(loginListener);
        }
    }

    /**
     * 退出登录
     */
    public static void logout(){
        if (YQSdk.getInstance().isAllConfigReady()) {
            YQSdk.getInstance().logout();
        }
    }

    /**
     * 提现
     * @param yqWithdrawBean 提现参数
     * @param iWithdrawListener 提现回调
     */
    public static void withdraw(YQWithdrawBean yqWithdrawBean, @NonNull IWithdrawListener iWithdrawListener){
        // Same gating as login, so iWithdrawListener is marked non-null yet receives nothing while
        // the SDK is not ready.
        if (YQSdk.getInstance().isAllConfigReady()) {
            YQSdk.getInstance().withdraw(yqWithdrawBean,iWithdrawListener);
        }
    }

    /**
     * 退出游戏
     * @param exitListener 退出回调
     * @description 退出游戏时，一定要调用此方法退出游戏，以统计用户数据
     */
    public static void exit(YQExitListener exitListener){
        // Forwarded even when configuration is not ready, so the back-key path in onKeyDown always
        // reaches YQSdk.
        YQSdk.getInstance().exit(exitListener);
    }

    /**
     * 上传相应数据，用于数据统计
     */
    public static void submitExtraData(YQSubmitParams sdkParams){
        YQSdk.getInstance().submitExtraData(sdkParams);
    }

    /**
     * 获取正在运行的SDKActivity的数量
     * @return 数量
     */
    public static int getActivityCount(){
        return YQSdk.getInstance().getActivityCount();
    }

    // ------------------------activity声明周期，必须调用--------------------

    /**
     * {@link android.app.Activity#onCreate(Bundle)}
     */
    public static void onCreate(){
        // not do something
    }

    /**
     * {@link android.app.Activity#onStart()}
     */
    public static void onStart(){
        if (YQSdk.getInstance().isAllConfigReady()){
            YQSdk.getInstance().onStart();
        }
    }

    /**
     * {@link android.app.Activity#onPause()}
     */
    public static void onPause(){
        if (YQSdk.getInstance().isAllConfigReady()){
            YQSdk.getInstance().onPause();
        }
    }

    /**
     * {@link android.app.Activity#onResume()}
     */
    public static void onResume(){
        if (YQSdk.getInstance().isAllConfigReady()){
            YQSdk.getInstance().onResume();
        }
    }

    /**
     * {@link android.app.Activity#onNewIntent(Intent)}
     */
    public static void onNewIntent(Intent newIntent){
        if (YQSdk.getInstance().isAllConfigReady()){
            YQSdk.getInstance().onNewIntent(newIntent);
        }
    }

    /**
     * {@link android.app.Activity#onStop()}
     */
    public static void onStop(){
        // onStop and onDestroy skip the readiness check, unlike onStart, onPause, onResume and
        // onRestart, so teardown reaches YQSdk even if configuration never became ready.
        YQSdk.getInstance().onStop();
    }

    /**
     * {@link android.app.Activity#onDestroy()}
     */
    public static void onDestroy(){
        YQSdk.getInstance().onDestroy();
    }

    /**
     * {@link android.app.Activity#onRestart()}
     */
    public static void onRestart(){
        if (YQSdk.getInstance().isAllConfigReady()){
            YQSdk.getInstance().onRestart();
        }
    }

    /**
     * {@link android.app.Activity#onKeyDown(int, KeyEvent)}
     * 退出游戏时，一定要调用此方法退出游戏，以统计用户数据
     */
    public static boolean onKeyDown(int keyCode,YQExitListener exitListener){
        // Only the back key is consumed. It triggers exit and returns true, so the activity should
        // skip its default back handling. Any other key returns false for the caller to handle
        // normally, for example KEYCODE_BACK gives true and KEYCODE_VOLUME_UP gives false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit(exitListener);
            return true;
        }
        return false;
    }

    /**
     * {@link android.app.Activity#onActivityResult(int, int, Intent)}
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        if (YQSdk.getInstance().isAllConfigReady()) {
            YQSdk.getInstance().onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * 权限获取后回调
     * {@link ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, String[], int[])}
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded without the readiness check, so permission results reach YQSdk even while
        // configuration is not ready.
        YQSdk.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

}
