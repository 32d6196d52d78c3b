/*
 * Bridges a Unity game to the YQFMGameCenter login SDK and the AppLog analytics library. Unity
 * calls the public methods: init, login, logout, exit, the device-ID getters and the report calls.
 * Results go back through UnityPlayer.UnitySendMessage, to a game object and method whose names
 * are held in the static fields. mSDKListener receives the SDK callbacks: a successful auth stores
 * the UToken in userinfo and sends its JSON form to CallBackFuncName, while status codes go to
 * CodeCallBackFuncName. init has to run before login, because it registers the listener and starts
 * the SDK. Most lifecycle overrides forward the event to YQFMGameCenter, and onResume and onPause
 * also forward it to AppLog.
 */
package com.calvevel.wechatsdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.yq.fm.sdk.YQFMGameCenter;
import com.yq.fm.sdk.YQFMSDKListener;
import com.yq.fm.sdk.bean.InitResult;
import com.yq.fm.sdk.bean.UToken;
import com.yq.fm.sdk.constant.YQFMCode;
import com.yq.fm.sdk.utils.ActivityUtils;
import com.yq.fm.sdk.utils.EncryptUtils;
import com.yq.fm.sdk.utils.LogUtils;

import java.net.NetworkInterface;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    private static final String TAG = "yqfm sdk ==> ";

    /**
     * Token from the last successful auth. onAuthResult sets it, onLogout clears it to null, and
     * getUserInfoString reads it.
     */
    public UToken userinfo;
    /**
     * Uid from the last auth result, reset to 0 after a failed auth.
     */
    private int mUid = 0;


    /**
     * Targets for UnitySendMessage. They are static, and init and login overwrite them, so the
     * names from the most recent call apply to every later callback.
     */
    public static String GameObjectName = "WechatComponent";
    public static String CallBackFuncName = "CallBackFuncName";
    public static String CodeCallBackFuncName = "CodeCallBackFunc";
    /**
     * AppLog config built by initTouTiao; it is static and replaced on each call.
     */
    private static InitConfig touTiaoConfig;


    /**
     * SDK callbacks. Auth and logout handling is posted to the UI thread, while the init and
     * result callbacks call Unity directly on whichever thread the SDK uses.
     */
    private YQFMSDKListener mSDKListener = new YQFMSDKListener() {
        @Override
        public void onAuthResult(final UToken authResult) {
            super.onAuthResult(authResult);
            // Built outside the runnable so the toast text can capture it.
            final String msg = "UserID=" + authResult.getUid() + ", Token=" + authResult.getuToken();
            Log.e(TAG ,"onAuthResult(); UserID=" + authResult.getUid());
            Log.d("Unity","安卓：登录成功UserID=" + authResult.getUid());
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Only a successful token is stored. On failure the uid drops to 0 and nothing
                    // is sent on CallBackFuncName.
                    if (authResult.isSuc()) {
                        showToast("获取Token成功:" + msg);
                        mUid = authResult.getUid();
                        // userinfo must be set before the next line, because getUserInfoString
                        // reads it to build the message.
                        setAccountInfo(authResult);
                        UnityPlayer.UnitySendMessage(GameObjectName, CallBackFuncName, getUserInfoString());

                    } else {
                        mUid = 0;
                        showToast("获取Token失败");
                    }
                }
            });
        }


        @Override
        public void onLogout() {
            super.onLogout();
            Log.e(TAG,"onLogout();");
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetAccountInfo();
                    showToast("个人中心退出帐号成功");
                    Log.d(TAG , "实现游戏的切换或注销帐号的流程，比如回到登陆界面");
                }
            });
        }


        @Override
        public void onInitResult(InitResult result) {
            super.onInitResult(result);
            LogUtils.i("onInitResult(); result.extension="+result.getExtension());
            Log.d("Unity", "初始化回调result.extension=" + result.getExtension());
            // Sends CODE_INIT_SUCCESS without inspecting result. onResult can send the same code
            // again if the SDK also reports it there.
            UnityPlayer.UnitySendMessage(GameObjectName, CodeCallBackFuncName, String.valueOf(YQFMCode.CODE_INIT_SUCCESS));
            if(result.isSDKExit()){
                Log.d(TAG , "onInitResult->有退出框显示");
            }
        }


        @Override
        public void onExitResult() {
            super.onExitResult();
            // finish closes the activity, then System.exit ends the whole process, so no code
            // after this runs.
            finish();
            System.exit(0);
        }

        @Override
        public void onResult(int code, String msg) {
            super.onResult(code, msg);
            showToast("onResult(); " + msg);
            Log.e(TAG,"onResult(); code="+code+", msg="+msg);
            // Each listed code is passed to Unity unchanged, as a decimal string on
            // CodeCallBackFuncName; any other code is only logged.
            switch (code) {
                case YQFMCode.CODE_INIT_SUCCESS:
                    Log.d(TAG , "onResult 初始化成功");
                    UnityPlayer.UnitySendMessage(GameObjectName, CodeCallBackFuncName, String.valueOf(YQFMCode.CODE_INIT_SUCCESS));
                    break;
                case YQFMCode.CODE_INIT_FAIL:
                    Log.d(TAG , "onResult 初始化失败");
                    UnityPlayer.UnitySendMessage(GameObjectName, CodeCallBackFuncName, String.valueOf(YQFMCode.CODE_INIT_FAIL));
                    break;
                case YQFMCode.CODE_LOGIN_SUCCESS:
                    Log.d(TAG , "onResult 登录成功");
                    UnityPlayer.UnitySendMessage(GameObjectName, CodeCallBackFuncName, String.valueOf(YQFMCode.CODE_LOGIN_SUCCESS));
                    break;
                case YQFMCode.CODE_LOGIN_FAIL:
                    Log.d(TAG , "onResult 登录失败");
                    UnityPlayer.UnitySendMessage(GameObjectName, CodeCallBackFuncName, String.valueOf(YQFMCode.CODE_LOGIN_FAIL));
                    break;
                case YQFMCode.CODE_LOGOUT_SUCCESS:
                    Log.d(TAG , "onResult 注销成功");
                    UnityPlayer.UnitySendMessage(GameObjectName, CodeCallBackFuncName, String.valueOf(YQFMCode.CODE_LOGOUT_SUCCESS));
                    break;
                case YQFMCode.CODE_EXIT_SUCCESS:
                    Log.d(TAG , "onResult 退出成功");
                    UnityPlayer.UnitySendMessage(GameObjectName, CodeCallBackFuncName, String.valueOf(YQFMCode.CODE_EXIT_SUCCESS));
                    break;
            }
        }
    };


    /**
     * Both names are stored before the SDK starts, so callbacks fired during startup already
     * target them. The listener is set before init and onCreate, so it is in place when the SDK
     * starts.
     */
    public void init( String gameObjectName, String codeCallBackName) {
        GameObjectName = gameObjectName;
        CodeCallBackFuncName = codeCallBackName;
        Log.e(TAG, "CurrThread-Name:"+ Thread.currentThread().getName());
        Log.d("Unity","sdk初始化");
        YQFMGameCenter.setSDKListener(mSDKListener);
        YQFMGameCenter.init(this);
        // The SDK's onCreate runs here rather than in the activity's onCreate, so it happens only
        // once Unity calls init.
        YQFMGameCenter.onCreate();
    }

    /**
     * Reads ANDROID_ID and hashes it with EncryptUtils.md5 when it is non-empty. A null or empty
     * value is sent to the given object and method unhashed.
     */
    public void getAndroidId(String gameObjectName,String androidIdCallBackFuncName) {
        String androidId = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
        Log.e(TAG , "获取AndroidId："+ androidId);
        if (!TextUtils.isEmpty(androidId)) {
            androidId = EncryptUtils.md5(androidId);
        }
        Log.e(TAG , "获取AndroidId——MD5之后："+ androidId);
        UnityPlayer.UnitySendMessage(gameObjectName, androidIdCallBackFuncName, androidId);
    }


    /**
     * Without READ_PHONE_STATE granted, imei stays "" and that empty string is sent.
     */
    public void getIMEICode(String gameObjectName,String imeiCallBackFuncName) {
        String imei = "";
//      6.0权限判断
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            // On API 26 and above, the getImei value replaces the one from getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyManager.getImei();
            }
        }
        Log.e(TAG, "获取设备imei——MD5之后" + imei);

        // Only a non-empty value is hashed; a null from TelephonyManager reaches Unity as null.
        if (imei != null && !TextUtils.isEmpty(imei)) {
            imei = EncryptUtils.md5(imei);
        }
        Log.e(TAG, "获取返回设备imei：" + imei);
        UnityPlayer.UnitySendMessage(gameObjectName, imeiCallBackFuncName, imei);
    }

    /**
     * Unlike the other getters, this one sends to the static GameObjectName rather than to an
     * object named by the caller.
     */
    public void getMacAddress(String macCallBackFuncName) {
        StringBuffer buffer = new StringBuffer();
        String mac = "";
        try{
            // eth1 is tried first, and wlan0 only when eth1 doesn't exist.
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            byte[] addr = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (addr == null) {
                throw new SocketException("no hardware address on eth1 or wlan0");
            }
            // Each byte becomes two uppercase hex digits and a colon: bytes 0x0A, 0xFF give
            // "0A:FF:", and the trailing colon is removed below, leaving "0A:FF".
            for (byte b : addr) {
                buffer.append(String.format("%02X:", b));
            }
            // Guards the empty-array case, where nothing was appended and mac ends up "".
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }

            mac = buffer.toString();
        }catch (SocketException e){
            e.printStackTrace();
            // On a SocketException, or with no address on either interface, Unity receives this
            // fixed string instead.
            mac = "02:00:00:00:00:02";
        }
        UnityPlayer.UnitySendMessage(GameObjectName, macCallBackFuncName, mac);

    }

    /**
     * Hands exit to the SDK; the listener's onExitResult then finishes the activity and ends the
     * process.
     */
    public void exit() {
        YQFMGameCenter.exit();
    }
    // 今日头条注册上报
    public void registerTouTiao(String methodName, boolean isSuc) {
        // Passes the registration method name and its outcome to GameReportHelper as given.
        GameReportHelper.onEventRegister(methodName, isSuc);
    }
    // 今日头条支付上报
    public void onEventPurchase() {
        // All arguments are fixed literals, so every call reports the same purchase whatever the
        // game sold.
        GameReportHelper.onEventPurchase(
                "gift",
                "flower",
                "008",
                1,
                "wechat",
                "¥",
                true,
                1);
    }

    public void getTouTiaoInfo(String touTiaoCallBackFuncName) {
        String ssid = AppLog.getSsid();
        String did = AppLog.getDid();
        String iid = AppLog.getIid();
        String aid = AppLog.getAid();
        String udid = AppLog.getUdid();
        String clientUdid = AppLog.getClientUdid();
        Log.d(TAG,"ssid:"+ssid+"******did:"+did+"*******iid:"+iid+
                "********aid:"+aid+"***********udid"+udid+"************clientUdid"+clientUdid);
        // Only ssid, did and iid are sent, joined by "|" (for example "s|d|i"). aid, udid and
        // clientUdid are only logged, and a null value appears as the text "null" through
        // concatenation.
        String param = ssid +"|"+did +"|"+iid;
        UnityPlayer.UnitySendMessage(GameObjectName, touTiaoCallBackFuncName, param);
    }

    /**
     * Builds a new InitConfig on each call and passes it to AppLog.init with play, A/B and
     * auto-start turned on.
     */
    public void  initTouTiao( String appId , String channel) {
        touTiaoConfig = new InitConfig(appId, channel);
        touTiaoConfig.setEnablePlay(true);
        touTiaoConfig.setAbEnable(true);
        touTiaoConfig.setAutoStart(true);
        AppLog.init(this, touTiaoConfig);
        Log.d(TAG,"头条初始化");
    }

    /**
     * The callback name is stored before login so that onAuthResult sends the user JSON to it.
     */
    public void login(String callBackFuncName) {
        Log.d("Unity","开始登陆");
        CallBackFuncName = callBackFuncName;
        YQFMGameCenter.login();
    }

    public void logout() {
        YQFMGameCenter.logout();
    }


    /**
     * Always includes uid and token, plus any of channelId, openid, nickname and headimgurl found
     * in the token's extension JSON. For example, extension {"openid":"o1"} with uid 5 gives
     * {"uid":5,"token":…,"openid":"o1"}. If the extension isn't valid JSON, the error is logged
     * and "" is returned.
     */
    private String getUserInfoString() {
        Log.d("Unity","获取玩家数据");
        String userInfos = "";
        try {
            JSONObject data = new JSONObject();
            JSONObject dataExt = new JSONObject(userinfo.getExtension());
            data.put("uid", userinfo.getUid());
            data.put("token", userinfo.getuToken());
            // channelId keeps its JSON type, while the other copied fields are converted to
            // strings.
            if(dataExt.has("channelId")){
                data.put("channelId", dataExt.get("channelId"));
            }
            if(dataExt.has("openid")){
                data.put("openid", dataExt.get("openid").toString());
            }
            if(dataExt.has("nickname")){
                data.put("nickname", dataExt.get("nickname").toString());
            }
            if(dataExt.has("headimgurl")){
                data.put("headimgurl", dataExt.get("headimgurl").toString());
            }
            userInfos = data.toString();
        } catch (JSONException e) {
            Log.e(TAG,"获取玩家数据错误; "+ e.getMessage());
        }

        return userInfos;
    }

    private void setAccountInfo(UToken userinfo) {
        this.userinfo = userinfo;
    }

    private void resetAccountInfo() {
        this.userinfo = null;
    }


    private void showToast(final String msg) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An exception from super.onCreate is caught and logged, not rethrown.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"出了个问题---" + e);
        }
        Log.w(TAG, "LauncherActivity:" + ActivityUtils.getLauncherActivity());
    }


    @Override
    public void onStart() {
        // For start, restart and resume the SDK is notified before super; AppLog is notified after
        // super.
        YQFMGameCenter.onStart();
        super.onStart();
    }

    @Override
    public void onRestart() {
        YQFMGameCenter.onRestart();
        super.onRestart();
    }

    @Override
    public void onResume() {
        YQFMGameCenter.onResume();
        super.onResume();
        AppLog.onResume(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YQFMGameCenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        YQFMGameCenter.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        // For pause the SDK is notified before super and AppLog after it, mirroring onResume.
        YQFMGameCenter.onPause();
        super.onPause();
        AppLog.onPause(this);
    }

    @Override
    public void onStop() {
        YQFMGameCenter.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        YQFMGameCenter.onDestroy();
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Here the order is reversed: super runs first, then the SDK receives the same results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YQFMGameCenter.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The SDK's back handling is called when the back key goes down, before normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            YQFMGameCenter.onBackPressed();
        }
        // The method always returns super's result, so the SDK call never consumes the key.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
