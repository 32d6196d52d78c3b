/*
 * The singleton entry point a game calls to drive the SDK. appData prepares global managers and
 * checks manifest configuration. initSdk validates its listeners, reads a flag from
 * YQConstant.appData to decide which runtime permissions to request, and once permissions are
 * settled runs the private initSdk, which starts the user and pay centers and reports through the
 * init listener. mActivity, mYQInitListener and mSwitchLoginListener are stored by the public
 * initSdk and read later by the permission flow, the dialog and exit(), so initSdk must be called
 * before those. Lifecycle callbacks are forwarded to YQUserCenter, and some of them also to
 * YQPayCenter.
 */
package com.yq.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.gz.utils.http.GzOkHttpClient;
import com.yq.sdk.common.constant.YQCode;
import com.yq.sdk.common.constant.YQConstant;
import com.yq.sdk.common.helper.PermissionHelper;
import com.yq.sdk.common.interfaces.YQExitListener;
import com.yq.sdk.common.interfaces.YQInitListener;
import com.yq.sdk.common.interfaces.YQLifeCycle;
import com.yq.sdk.common.manager.SDKManager;
import com.yq.sdk.common.utils.ActivityUtils;
import com.yq.sdk.common.utils.AppConfigAdvUtils;
import com.yq.sdk.common.utils.LogUtils;
import com.yq.sdk.common.utils.PermissionUtils;
import com.yq.sdk.common.utils.SDKCheckUtils;
import com.yq.sdk.common.utils.SDKUtils;
import com.yq.sdk.common.utils.SPUtils;
import com.yq.sdk.common.view.MessageTipAlertDialog;
import com.yq.sdk.pay.YQPayCenter;
import com.yq.sdk.pay.bean.YQWithdrawBean;
import com.yq.sdk.pay.inter.IWithdrawListener;
import com.yq.sdk.user.YQUserCenter;
import com.yq.sdk.user.bean.YQSubmitParams;
import com.yq.sdk.user.inter.YQLoginListener;
import com.yq.sdk.user.inter.YQSwitchLoginListener;

import java.util.List;

/**
 * <pre>
 *     desc   : SDK 对外接口
 * </pre>
 */
public class YQSdk implements YQLifeCycle {
    /**
     * Created lazily by getInstance with double-checked locking, so callers share one object.
     */
    private static YQSdk instance;
    /**
     * Written only inside appData's posted runnable. It stays false until that runnable has
     * finished, or for good if an earlier step there throws.
     */
    private boolean isSDKManifestOK = false;
    /**
     * Handler
     */
    private Handler mMainThreadHandler;
    /**
     * Created on the first runOnUiThread call and bound to the main looper, so every posted
     * Runnable runs on the UI thread.
     */
    private Handler mMainHandler;
    /**
     * Set by initSdk once the activity is non-null. It hosts the permission requests and the close
     * dialog, and exit() finishes it.
     */
    private Activity mActivity;
    /**
     * Opened in initSdk from the YQConstant.SP_FILE_CACHE file; null until initSdk gets past its
     * listener checks.
     */
    SharedPreferences preferences;
    /**
     * Stored as soon as initSdk receives a non-null listener, even if a later check fails. The
     * private initSdk reports success or failure through it.
     */
    YQInitListener mYQInitListener;
    private YQSwitchLoginListener mSwitchLoginListener;

    private YQSdk() {
    }

    public static YQSdk getInstance() {
        if (instance == null) {
            synchronized (YQSdk.class) {
                if (instance == null) {
                    instance = new YQSdk();
                }
            }
        }
        return instance;
    }

    /**
     * sdk注册必须要做的事
     */
    public void appData(final Application context) {
        // The work is posted rather than run inline, so appData returns before any manager is set
        // up. isAllConfigReady stays false until this runnable has run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    /**
                     * 初始化
                     */
                    SDKManager.getInstance().init(context);

                    /** 初始化log信息 */
                    SDKManager.getInstance().initLog(true);

                    /** 控制log */
                    SDKManager.getInstance().controlLog(false);

                    // 初始化基础数据
                    SDKManager.getInstance().initSDKData(context);
                    // Placed after the data setup steps because checkPermissionAndActivity reads
                    // YQConstant.appData to choose which modules to verify.
                    isSDKManifestOK = checkPermissionAndActivity(context);

                    AppConfigAdvUtils.getFunctionSwitch(context);

                    //初始化okhttp
                    GzOkHttpClient.getInstance().initOkHttpUtils();

                } catch (Exception e) {
                    // Any exception skips the remaining steps. For example, a failure in
                    // initSDKData leaves isSDKManifestOK false and OkHttp uninitialised.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A null Runnable is ignored. Even a call made on the main thread is queued rather than run at
     * once, so r always runs after the current message finishes.
     */
    public void runOnUiThread(Runnable r) {
        if (r != null) {
            if (mMainHandler == null) {
                mMainHandler = new Handler(Looper.getMainLooper());
            }
            mMainHandler.post(r);
        }
    }

    /**
     * 初始化SDK
     *
     * @param initListener 初始化接口
     */
    public void initSdk(final Activity activity, final YQInitListener initListener, final YQSwitchLoginListener switchLoginListener) {
        // The checks run in this order. A null initListener only logs, with no callback. A null
        // activity, or a null switchLoginListener, reports INIT_FAIL, and in the second case
        // mActivity has already been stored.
        Runnable initRunnable = new Runnable() {
            @Override
            public void run() {
                Log.e("yq sdk ==>", "initSdk");
                if (initListener == null) {
                    LogUtils.e("initSdk", "initListener参数为空");
                } else {
                    YQSdk.this.mYQInitListener = initListener;
                    if (activity == null) {
                        LogUtils.e("initSdk", "activity参数为空");
                        mYQInitListener.initListener(YQCode.INIT_FAIL, "初始化失败，activity参数为空");
                    } else {
                        mActivity = activity;
                        if (switchLoginListener == null) {
                            LogUtils.e("initSdk", "switchLoginListener null");
                            mYQInitListener.initListener(YQCode.INIT_FAIL, "初始化失败，YQSwitchLoginListener 不能为空");
                        } else {
                            YQSdk.this.mSwitchLoginListener = switchLoginListener;
                            preferences = SPUtils.getPreference(activity, YQConstant.SP_FILE_CACHE);

                            // Defaults to 0 when appData or the key is missing. Any value other
                            // than 1 or 2 skips permission requests and goes straight to the
                            // private initSdk.
                            int rePermissionFlag = 0;
                            if (YQConstant.appData != null && YQConstant.appData.containsKey(YQConstant.REQUEST_PERMISSION)) {
                                rePermissionFlag = YQConstant.appData.getInt(YQConstant.REQUEST_PERMISSION);
                            }
                            requestPermission(rePermissionFlag);
                        }
                    }
                }
            }
        };
        runOnUiThread(initRunnable);
    }

    /**
     * Passes the flag to SDKUtils.controlLog; this is separate from the controlLog(false) call
     * that appData makes on SDKManager.
     */
    public void setDebug(boolean isDebug) {
        SDKUtils.controlLog(isDebug);
    }

    /**
     * 1、检查本地初始化参数是否获取完成，2、检查本地AndroidMainfest.xml文件配置是否完成
     */
    public boolean isAllConfigReady() {
        // Returns true only when initialisation parameters exist and the manifest and activity
        // checks from appData passed. Before appData's runnable has run, it returns false.
        if (YQConstant.initParams == null) {
            Log.e("yq sdk ==>", "初始化参数为空");
            return false;
        }

        if (!isSDKManifestOK) {
            Log.e("yq sdk ==>", "配置出现异常");
            return false;
        }
        return true;
    }


    /**
     * 登录
     */
    public void login(final YQLoginListener yqLoginListener) {
        YQUserCenter.getInstance().login(yqLoginListener);
    }

    public void logout() {
        YQUserCenter.getInstance().logout();
    }

    /**
     * Forwarded unchanged to the pay center; the listener is marked non-null.
     */
    public void withdraw(YQWithdrawBean yqWithdrawBean, @NonNull IWithdrawListener iWithdrawListener) {
        YQPayCenter.getInstance().withdraw(yqWithdrawBean, iWithdrawListener);
    }


    /**
     * 退出
     *
     * @param listener
     */
    public void exit(YQExitListener listener) {
        YQUserCenter.getInstance().exit(listener);
    }

    /**
     * Finishes every tracked activity, then mActivity, then ends the process. It relies on initSdk
     * having stored a non-null activity.
     */
    public void exit() {
        ActivityUtils.finishAllActivities();
        mActivity.finish();
        System.exit(0);
    }

    /**
     * 上传玩家数据
     */
    public void submitExtraData(YQSubmitParams submitParams) {
        YQUserCenter.getInstance().submitExtraData(submitParams);
    }

    /**
     * Returns 0 when SDKUtils has no activity list, otherwise the list's size.
     */
    public int getActivityCount() {
        return SDKUtils.getActivityList() != null ? SDKUtils.getActivityList().size() : 0;
    }

    /**
     * onStart, onRestart, onStop, onActivityResult, onRequestPermissionsResult and onNewIntent go
     * only to the user center. onResume, onPause and onDestroy also reach the pay center.
     */
    @Override
    public void onStart() {
        YQUserCenter.getInstance().onStart();
    }

    @Override
    public void onRestart() {
        YQUserCenter.getInstance().onRestart();
    }

    @Override
    public void onResume() {
        YQUserCenter.getInstance().onResume();
        YQPayCenter.getInstance().onResume();
    }

    @Override
    public void onPause() {
        YQUserCenter.getInstance().onPause();
        YQPayCenter.getInstance().onPause();
    }

    @Override
    public void onStop() {
        YQUserCenter.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        YQUserCenter.getInstance().onDestroy();
        YQPayCenter.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YQUserCenter.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        YQUserCenter.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        YQUserCenter.getInstance().onNewIntent(newIntent);
    }

    /**
     * 判断是否有权限，有就进入初始化，没有就请求
     */
    private void requestPermission(int requestPermission) {
        // A flag of 1 asks for the SDK's own denied permissions, and 2 asks for all denied ones.
        // For example, a flag of 0 leaves this list null, so the code falls through to initSdk.
        List<String> deniedPermissions = null;
        // 1 代表请求SDK需要的权限，2 代表请求全部权限
        if (requestPermission == 1) {
            deniedPermissions = PermissionUtils.getYQSDKDeniedPermissions();
        }
        if (requestPermission == 2) {
            deniedPermissions = PermissionUtils.getDeniedPermissions();
        }

        // A null or empty list means nothing needs asking for, so initialisation continues at
        // once.
        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            if (deniedPermissions.size() > 0) {
                //动态权限请求
                PermissionHelper.request(mActivity,
                        new PermissionHelper.OnPermissionGrantedListener() {
                            @Override
                            public void onPermissionGranted() {
                                // Once every permission is granted, the flow moves on to the
                                // private initSdk.
                                initSdk();
                            }
                        }, new PermissionHelper.OnPermissionDeniedListener() {

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissionList) {

                                if (deniedPermissionList == null || deniedPermissionList.size() < 0) {
                                    initSdk();
                                    return;
                                }

                                // A first denial does not stop the flow. The denied permissions
                                // are requested once more before the game is closed.
                                requestPermissionAgain(deniedPermissionList);
                            }
                        },
                        deniedPermissions.toArray(new String[deniedPermissions
                                .size()]));
            } else {
                initSdk();
            }
        } else {
            initSdk();
        }
    }

    /**
     * Logs a warning and continues initialisation without showing a dialog.
     */
    public void showWarningSystemDialogPermissionDialog(Activity activity) {
        Log.w("yq sdk ==>", "showWarningSystemDialogPermissionDialog");
        initSdk();
    }


    /**
     * 当权限被拒掉后，再请求
     *
     * @param deniedPermissions
     */
    public void requestPermissionAgain(List<String> deniedPermissions) {
        // This is the second and last request. Granting continues initialisation, while a
        // non-empty denial shows the close dialog, so the init listener never hears of success on
        // that path.
        LogUtils.i("requestPermissionAgain");
        //动态权限请求
        PermissionHelper.requestAgain(mActivity,
                new PermissionHelper.OnPermissionGrantedListener() {
                    @Override
                    public void onPermissionGranted() {
                        initSdk();
                    }
                }, new PermissionHelper.OnPermissionDeniedListener() {

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissionList) {
                        //权限申请失败
                        if (deniedPermissionList == null || deniedPermissionList.size() < 0) {
                            LogUtils.w("deniedPermissionList 为空，或者个数为零");
                            initSdk();
                        } else {
                            //显示关闭游戏的弹窗
                            showCloseDialogRefusePermission();
                        }
                    }
                },
                deniedPermissions.toArray(new String[deniedPermissions.size()]));
    }

    /**
     * 直接显示游戏关闭的弹窗，点击确定后，将会关闭游戏
     */
    public void showCloseDialogRefusePermission() {
        // On confirm, the dialog is dismissed and exit() then ends the process. It needs mActivity
        // as its host.
        LogUtils.w("showCloseDialogRefusePermission");
        // Not cancelable, so the dialog closes only through confirm and the exit.
        MessageTipAlertDialog closeDialog = new MessageTipAlertDialog(mActivity).setTitleText("温馨提示")
                .setContentText("由于游戏缺少相关权限的授权，将无法正常运行！" +
                        "用户可以重启游戏或手动到设置界面进行授权。点击确定后，将会退出游戏！")
                .setConfirmText("确定")
                .setConfirmClickListener(new MessageTipAlertDialog.OnMessageTipClickListener() {
                    @Override
                    public void onClick(MessageTipAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        exit();
                    }
                });
        closeDialog.setCancelable(false);
        closeDialog.show();
    }

    /**
     * 开始执行初始化
     */
    private void initSdk() {
        // Reached only through the permission flow, after the public initSdk has stored the
        // listeners and activity, so mYQInitListener is non-null here. The work is posted to the
        // main thread.
        Log.d("yq sdk ==>", "init sdk 222");
        LogUtils.d("init sdk 222");

        Runnable initRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The enter-app record, the user center and then the pay center are set up in
                    // that order. If any of them throws, the later steps are skipped and INIT_FAIL
                    // is reported with the exception message.
                    AppConfigAdvUtils.addLoadEnterApp(mActivity);
                    YQUserCenter.getInstance().initUserCenter(mActivity, mYQInitListener, mSwitchLoginListener);
                    YQPayCenter.getInstance().initPayCenter(mActivity);
                    // Success is reported only after both centers have initialised without an
                    // exception.
                    mYQInitListener.initListener(YQCode.INIT_SUCCEED, "初始化成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    mYQInitListener.initListener(YQCode.INIT_FAIL, e.getMessage());
                }
            }
        };
        runOnUiThread(initRunnable);
    }

    /**
     * Always checks the manifest. When appData is null, both modules' activities are checked. When
     * it is present, a module is checked only if its flag is true. For example, with MODULE_USER
     * true and MODULE_PAY missing, the manifest and the user activities are checked but pay is
     * not.
     */
    private boolean checkPermissionAndActivity(Context context) {
        boolean result = true;
        boolean checkPermissionResult = SDKCheckUtils.getInstance().isSDKManifestOK(context);
        boolean checkUserSDKActivityResult = true;
        boolean checkPaySDKActivityResult = true;
        boolean needCheckUser;
        if (YQConstant.appData != null) {
            needCheckUser = YQConstant.appData.getBoolean("MODULE_USER", false);
        } else {
            needCheckUser = true;
        }
        if (needCheckUser) {
            checkUserSDKActivityResult = SDKCheckUtils.getInstance().checkActivitiesConfig(context,
                    YQUserCenter.getInstance().getUserCenterAllActivities());
        }
        boolean needCheckPay;
        if (YQConstant.appData != null) {
            needCheckPay = YQConstant.appData.getBoolean("MODULE_PAY", false);
        } else {
            needCheckPay = true;
        }
        if (needCheckPay) {
            checkPaySDKActivityResult = SDKCheckUtils.getInstance().checkActivitiesConfig(context,
                    YQPayCenter.getInstance().getPayCenterAllActivities());
        }

        // Any failed check makes the whole result false, and isSDKManifestOK then blocks
        // isAllConfigReady.
        if (!checkPermissionResult
                || !checkUserSDKActivityResult
                || !checkPaySDKActivityResult) {
            result = false;
        }

        return result;
    }


}
