/*
 * Checks the server for a newer package version and, if one exists, asks the user to update,
 * downloads the APK behind a progress dialog and hands it to the system installer; in every other
 * case it ends the check through goToLogin. init stores the activity, builds the dialogs and calls
 * checkUpdata, whose asynchronous reply is parsed on the main thread by
 * postCheckNewestVersionCommand2Server. A newer version goes to setDownLoadPath, which either
 * installs an already complete file or shows the update dialog that leads to download. Download
 * progress is kept as JSON in SharedPreferences, so a later run can tell whether the stored file
 * is a complete copy of the same version and URL. The singleton's fields are shared by all these
 * callbacks, so init must run first.
 */
package com.yq.fm.sdk.updata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.bean.InitResult;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.download.DownloadListener;
import com.yq.fm.sdk.download.DownloadStatus;
import com.yq.fm.sdk.download.FileDownload;
import com.yq.fm.sdk.download.FileDownloadManager;
import com.yq.fm.sdk.inter.IActivityCallback;
import com.yq.fm.sdk.plugin.YQFMUser;
import com.yq.fm.sdk.utils.DevelopInfoUtils;
import com.yq.fm.sdk.utils.HttpParamsUtils;
import com.yq.fm.sdk.utils.JsonUtils;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.PhoneUtils;
import com.yq.fm.sdk.utils.ReqResult;
import com.yq.fm.sdk.utils.RequestParams;
import com.yq.fm.sdk.utils.RequestTask;
import com.yq.fm.sdk.view.CommonDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApkUpdata {

    public static final int HANDLE_DOWNLOAD = 1;
    private ProgressDialog mProgressDlg;
    private CommonDialog mDialog;
    private Activity mContext;

    public String downloadUrl;
    private int packetVersion;
    /**
     * True only when the server's forceStatus is 1. Declining the update then finishes the
     * activity, and a failed download offers only retry or exit.
     */
    public boolean forceStatus;

    private Context appContext;
    private FileDownload download;
    private DownLoadInfor loadInfor;
    /**
     * Set once installApk launches the installer; the onStop callback reads it to decide whether
     * to show the failure dialog.
     */
    private boolean isInstallAPK;
    /**
     * Non-null once the install-failure dialog has been built, so onStop creates it at most once
     * per init.
     */
    private AlertDialog.Builder builder;

    private static ApkUpdata instance;
    /**
     * Largest jump in percent seen between two progress callbacks; progress within this margin of
     * 100 is shown as the final stage.
     */
    private int maxProgressStep;

    /**
     * The activity callback is registered here, so the singleton registers it only once. It stays
     * in place for later init calls, which reset the flags it reads.
     */
    private ApkUpdata() {
        appContext = YQFMSDK.getInstance().getApplication();

        YQFMSDK.getInstance().setActivityCallback(new IActivityCallback() {
            //已启动安装后界面停止时，提示安装失败
            @Override
            public void onStop() {
                LogUtils.w("ApkUpdata", "ApkUpdata onStop");
                // The builder == null check keeps repeated onStop calls from stacking dialogs;
                // init resets both flags for a new check.
                if (isInstallAPK && builder == null) {
                    LogUtils.w("ApkUpdata", "ApkUpdata builder");
                    builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("\u5b89\u88c5\u5931\u8d25");
                    builder.setMessage("\u65b0\u7248\u672c\u5b89\u88c5\u5931\u8d25");
                    builder.setCancelable(true);
                    builder.setPositiveButton("\u9000\u51fa", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Finishes the SDK's current context activity, which need not be the
                            // activity passed to init.
                            YQFMSDK.getInstance().getContext().finish();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onNewIntent(android.content.Intent intent) {

            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onCreate() {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Returning false leaves every key event unconsumed.
                return false;
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            }

            @Override
            public void onBackPressed() {

            }

        });

    }

    /**
     * Creates the single instance on first call; that first call is also when the activity
     * callback gets registered.
     */
    public static ApkUpdata getInstance() {
        if (instance == null) {
            instance = new ApkUpdata();
        }
        return instance;
    }

    /**
     * Resets per-check state before anything else. The dialogs must be built against this activity
     * before checkUpdata, because the result handlers show them.
     */
    public void init(Activity context) {
        maxProgressStep = 0;
        mContext = context;
        isInstallAPK = false;
        builder = null;
        loadInfor = new DownLoadInfor();
        initDialog();
        checkUpdata();

    }

    //请求服务器检查版本更新
    private void checkUpdata() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", "" + DevelopInfoUtils.getInstance().getAppID());
        params.put("channelId", "" + DevelopInfoUtils.getInstance().getCurrChannel());
        params.put("subID", "" + YQFMSDK.getInstance().getSubId());
        params.put("logicChannelID", "" + YQFMSDK.getInstance().getLogicChannel());
        params.put("packetVersion", DevelopInfoUtils.getInstance().getPacketVersion());
        params.put("imei", PhoneUtils.getPhoneIMEI(YQFMSDK.getInstance().getContext()));
        params.put("time", "" + System.currentTimeMillis());

        //添加sdk版本参数
        HttpParamsUtils.getSDKVersionParms(params);
        // The map is sorted by key before signing, and sign is added only afterwards, so the
        // signature covers every other parameter but not itself.
        params = JsonUtils.sortMapByKey(params);
        String sign = JsonUtils.reqDataMD5(params);
        params.put("sign", sign);
        LogUtils.d("the params is:" + params, "update url\uff1a" + YQFMSDK.getInstance().getURL(YQFMConstants.KEY_UPDATE_URL));
        RequestParams reqParams = new RequestParams(params, YQFMSDK.getInstance().getURL(YQFMConstants.KEY_UPDATE_URL));

        RequestTask requestTask = new RequestTask(new ReqResult() {

            @Override
            public void requestResult(final String result) {
                LogUtils.d("\u8bf7\u6c42\u68c0\u67e5\u6e38\u620f\u7248\u672c\u66f4\u65b0\u7ed3\u679c\uff1a", result);
                // The reply may arrive off the main thread, and the handler shows Toasts and
                // dialogs, so it is posted to the main thread.
                YQFMSDK.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        postCheckNewestVersionCommand2Server(result);
                    }
                });
            }
        });
        // Runs on the shared thread pool so the request does not wait behind other AsyncTasks on
        // the default serial executor.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reqParams);
    }

    /**
     * 验证结果
     */
    private void postCheckNewestVersionCommand2Server(String checkResult) {
        // A null or empty reply counts as a failed request. goToLogin still runs so SDK
        // initialisation finishes.
        if (TextUtils.isEmpty(checkResult)) {
            // 请求失败
            Toast.makeText(mContext, "\u7248\u672c\u9a8c\u8bc1\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
            goToLogin();
        } else {
            try {
                // 解析
                JSONObject jsonObj = new JSONObject(checkResult);
                // Only code 0 is treated as success; any other code is logged and the check ends
                // through goToLogin.
                int state = jsonObj.getInt("code");
                if (state == 0) {
                    JSONObject jsonData = jsonObj.getJSONObject("data");
                    LogUtils.v("\u68c0\u67e5\u7684\u4fe1\u606f\uff1a" + jsonData.toString());
                    // Used only for logging; the default stays unless the key text appears
                    // somewhere in the data object's JSON.
                    String sdkUserName = "test";
                    if (jsonData.toString().contains("sdkUserName")) {
                        sdkUserName = jsonData.getString("sdkUserName");
                    }
                    LogUtils.v("sdkUsername:" + sdkUserName);

                    packetVersion = jsonData.getInt("packetVersion");
                    downloadUrl = jsonData.getString("downloadUrl");
                    forceStatus = (jsonData.getInt("forceStatus") == 1);

                    //检查是否需要更新
                    int currentVersionCode = Integer.valueOf(DevelopInfoUtils.getInstance().getPacketVersion());
                    // Example: server 12 against local "11" gives 12 > 11, so the download path is
                    // prepared. Equal or lower deletes cached APKs and the progress record, then
                    // continues to login. A non-numeric local version throws
                    // NumberFormatException, which the catch below handles.
                    if (packetVersion > currentVersionCode) {
                        YQFMSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                setDownLoadPath(downloadUrl);
                            }
                        });
                    } else {
                        //删除文件夹下面的文件
                        fileDelete();
                        goToLogin();
                    }
                } else {
                    LogUtils.w("auth failed. the state is " + state);
                    goToLogin();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any JSON error, missing key or bad local version ends the check the same way a
                // failed request does.
                goToLogin();
            }
        }
    }

    /**
     * The progress dialog cannot be cancelled by the user, so only the download callbacks dismiss
     * it. The update dialog is also non-cancelable, so the user must pick one of its two buttons.
     */
    private void initDialog() {

        mProgressDlg = new ProgressDialog(mContext, AlertDialog.THEME_HOLO_DARK);
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDlg.setIndeterminate(false);
        mProgressDlg.setCancelable(false);
        mProgressDlg.setCanceledOnTouchOutside(false);

        mDialog = new CommonDialog(mContext)
                .setTitleText("\u7248\u672c\u66f4\u65b0")
                .setContentText("\u5f53\u524d\u7248\u672c\u8fc7\u4f4e\uff0c\u662f\u5426\u66f4\u65b0\uff1f")
                .setCancelText("\u6682\u4e0d\u66f4\u65b0")
                .setCancelClickListener(new CommonDialog.OnMessageTipClickListener() {

                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismissWithAnimation();
                        //是否强制更新
                        if (forceStatus) {
                            // With a forced update, declining closes the activity instead of
                            // continuing to login.
                            mContext.finish();
                        } else {
                            goToLogin();
                        }
                    }
                })
                .setConfirmText("\u66f4\u65b0")
                .setConfirmClickListener(new CommonDialog.OnMessageTipClickListener() {

                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismissWithAnimation();
                        download();
                    }
                });
        mDialog.setCancelable(false);
    }


    /**
     * The target file is FileDownload's file name plus ".apk" in the app's external "YQFMSDK"
     * directory. If that file exists and the stored record matches this version, URL and progress
     * 100, it installs without asking. A record at 100 that does not match, or whose file is gone,
     * is wiped first. Every other case just shows the update dialog.
     */
    private void setDownLoadPath(String downLoadUrl) {


        String path = appContext.getExternalFilesDir("YQFMSDK").getAbsolutePath();
        download = new FileDownload(downloadUrl);
        download.setDownloadDir(path);
        download.setSuffix(".apk");
        File file = new File(download.getDownloadDir(), download.getFileName() + download.getSuffix());
        DownLoadInfor downLoadInfor = getDownloadFlagValue();
        // packetVersion is turned into a String because DownLoadInfor keeps the version as text.
        if (file.exists() && downLoadInfor != null && downLoadInfor.same(packetVersion + "", downLoadUrl, 100)) {
            //已经下载好
            installApk(appContext, Uri.fromFile(file.getAbsoluteFile()));
        } else if (downLoadInfor != null && downLoadInfor.value == 100) {
            //删除已下载的
            LogUtils.w("ApkUpdata", "\u5220\u6389\u5df2\u4e0b\u8f7d\u7684\u4e0a\u7248\u672c\u4fe1\u606f");
            fileDelete();
            doNewVersionUpdate();
        } else {
            doNewVersionUpdate();
        }
    }


    /**
     * Reuses the FileDownload made by setDownLoadPath if there is one, so a retry from the failure
     * dialog targets the same file. It creates one only when none exists yet.
     */
    protected void download() {
        if (download == null) {
            download = new FileDownload(downloadUrl);
            download.setDownloadDir(appContext.getExternalFilesDir("YQFMSDK").getAbsolutePath());
            download.setSuffix(".apk");
        }

        //保存下载信息
        loadInfor.downloadUrl = downloadUrl;
        loadInfor.path = new File(download.getDownloadDir(), download.getFileName() + download.getSuffix()).getAbsolutePath();
        loadInfor.versionCode = packetVersion + "";
        // Progress is reset to 0 before starting; the listener then overwrites it with each
        // reported percent.
        loadInfor.value = 0;

        FileDownloadManager.getInstance().registerListener(new DownloadListener() {
            @Override
            public void onProgress(DownloadStatus status) {
                // Keeps the maximum of the previous step and this jump. Example: last value 40,
                // new progress 55, giving a step of 15. Any later progress of 85 (100 - 15) or
                // more then shows the final-stage title with a full bar.
                maxProgressStep = (status.getProgress() - loadInfor.value) <= maxProgressStep ? maxProgressStep : status.getProgress() - loadInfor.value;
                loadInfor.value = status.getProgress();
                // Persisting on every callback lets a later run's onPrepare and setDownLoadPath
                // see how far this download got.
                setDownloadFlagValue(loadInfor);
                if (status.getProgress() >= 100 - maxProgressStep) {
                    mProgressDlg.setTitle("\u6b63\u5728\u89e3\u538b");
                    mProgressDlg.setMessage("\u8bf7\u7a0d\u5019...");
                    mProgressDlg.setProgress(100);
                } else {
                    //计算有多少M，计算当前下载到多少M
                    float size = (float) (status.getFileSize() / 1024.00 / 1024.00);
                    float downSize = (float) (size * (status.getProgress() / 100.00));
                    String sizeStr = String.format("%.2f", size);
                    String downStr = String.format("%.2f", downSize);
                    mProgressDlg.setMessage("\u5df2\u7ecf\u4e0b\u8f7d\uff1a" + downStr + "M/" + sizeStr + "M");
                    mProgressDlg.setProgress(status.getProgress());
                }
            }

            @Override
            public void onPrepare() {
                //判断是否已经下完，要解压走这里
                DownLoadInfor downLoadInfor = getDownloadFlagValue();
                // A stored record at 98 or more is treated as an already finished download. The
                // dialog is shown with the final-stage title, and the bar is set to 100 after 250
                // ms. new Handler() binds to the calling thread's looper, so onPrepare must run on
                // a looper thread.
                if (downLoadInfor != null && downLoadInfor.value >= 98) {
                    //已经下载完，有可能在解压
                    mProgressDlg.setTitle("\u6b63\u5728\u89e3\u538b");
                    mProgressDlg.setMessage("\u8bf7\u7a0d\u5019...");
                    mProgressDlg.show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mProgressDlg.setProgress(100);
                        }
                    }, 250);
                } else {
                    //开始下载
                    mProgressDlg.setTitle("\u6b63\u5728\u66f4\u65b0");
                    mProgressDlg.setMessage("\u8bf7\u7a0d\u5019...");
                    mProgressDlg.show();
                }
            }

            @Override
            public void onFinish(final DownloadStatus status) {
                LogUtils.d("ApkUpdata", "\u4e0b\u8f7d\u5b8c\u6210");
                maxProgressStep = 0;
                // Stores the final percent so the record saved below reads 100 for a complete
                // download. setDownLoadPath can then install it directly next time.
                loadInfor.value = status.getProgress();
                YQFMSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDlg.dismiss();
                        //保存下载地址及版本号信息
                        setDownloadFlagValue(loadInfor);

                        // Installs from the save path that FileDownload reports, not from the path
                        // stored in the record.
                        installApk(mContext, Uri.fromFile(new File(status.getSavePath())));
                    }
                });

            }

            @Override
            public void onFail(final String errorInfo) {
                //下载失败
                maxProgressStep = 0;
                YQFMSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDlg.dismiss();
                        //是否强制更新
                        if (forceStatus) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("\u4e0b\u8f7d\u5931\u8d25");
                            builder.setMessage(errorInfo);
                            builder.setCancelable(true);
                            builder.setPositiveButton("\u91cd\u65b0\u4e0b\u8f7d", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //重新下载
                                    download();
                                }
                            });

                            builder.setNeutralButton("\u9000\u51fa\u6e38\u620f", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    YQFMSDK.getInstance().getContext().finish();
                                }
                            });

                            builder.show();
                        } else {
                            goToLogin();
                        }
                    }
                });

            }
        });
        FileDownloadManager.getInstance().start(download);

    }

    private void doNewVersionUpdate() {
        LogUtils.d("ApkUpdata", "\u8fdb\u5165\u66f4\u65b0\u754c\u9762");
        // Posts the dialog through the activity's UI thread, so it works whether the caller is on
        // the main thread or not.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mDialog.show();
            }
        });
    }

    /**
     * 得到当前应用的版本号
     */
    public static int getAPPVersionCode(Context ctx) {
        int versionCode = 0;
        String appVersionName = "";
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            appVersionName = info.versionName; // 版本名
            versionCode = info.versionCode; // 版本号
            LogUtils.d("ApkUpdata", versionCode + " " + appVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private void installApk(Context context, Uri apkUri) {
        // The flag is set before launching, so an onStop that follows the installer taking the
        // foreground shows the failure dialog.
        isInstallAPK = true;
        final Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setAction replaces the action given to the constructor, so ACTION_VIEW with the APK MIME
        // type is what the system resolves. FLAG_ACTIVITY_NEW_TASK allows starting from the
        // application context, which setDownLoadPath passes.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri,
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * The record is stored under the package name in the "downlaodFlag" preferences. A missing key
     * yields "", and Gson returns null for empty input, so callers then see null. Malformed JSON
     * is also turned into null by the catch.
     */
    private DownLoadInfor getDownloadFlagValue() {
        SharedPreferences sp = appContext.getSharedPreferences("downlaodFlag", Activity.MODE_PRIVATE);
        DownLoadInfor savedInfo = null;
        try {
            String savedJson = sp.getString(appContext.getPackageName(), "");
            if (savedJson == null) {
                savedInfo = null;
            } else {
                LogUtils.d("ApkUpdata", "\u83b7\u53d6\u672c\u5730\u4e0b\u8f7d\u4fe1\u606f\uff1a" + savedJson);
                Gson gson = new Gson();
                savedInfo = gson.fromJson(savedJson, DownLoadInfor.class);

            }
        } catch (Exception ex) {
            savedInfo = null;
        }
        return savedInfo;
    }

    private void setDownloadFlagValue(DownLoadInfor downLoadInfor) {
        SharedPreferences sp = appContext.getSharedPreferences("downlaodFlag", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(downLoadInfor);
        editor.putString(appContext.getPackageName(), json);
        // apply writes asynchronously, which keeps the frequent progress saves off the calling
        // thread.
        editor.apply();
        LogUtils.d("ApkUpdata", "\u8fdb\u5ea6\uff1a" + downLoadInfor.value);
    }


    //结束更新检查，通知初始化结果并继续登录流程
    public void goToLogin() {
        YQFMSDK.getInstance().onInitResult(new InitResult(false));
        YQFMSDK.getInstance().isUpdate = false;

        //检测登录状态
        if (YQFMSDK.getInstance().isLogin) {
            YQFMUser.getInstance().login();
        }
    }

    /**
     * 删除安装包
     */
    private void fileDelete() {

        // Only regular files directly inside the directory are removed, through delete.
        // File.delete fails on a non-empty directory, so the directory stays if any subdirectory
        // remains.
        File file = new File(appContext.getExternalFilesDir("YQFMSDK").getAbsolutePath());
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < childFiles.length; i++) {
                    delete(childFiles[i]);
                }
                file.delete();
            }
        }
        SharedPreferences sp = appContext.getSharedPreferences("downlaodFlag", Activity.MODE_PRIVATE);
        // Clears the whole "downlaodFlag" preferences file synchronously with commit, so no stale
        // record survives into the next check.
        sp.edit().clear().commit();
    }

    private void delete(File file) {
        // Directories are skipped; only regular files are removed.
        if (file.isFile()) {
            file.delete();
            return;
        }
    }
}
