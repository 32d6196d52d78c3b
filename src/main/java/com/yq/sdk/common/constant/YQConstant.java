/*
 * Central static store for the SDK: string keys for meta-data and preferences, dist folder and zip
 * names, layout and view resource names, permission lists, and a few assignable globals. The
 * assignable fields are appData, initParams, isOnline, IS_SWISTH, sdkH5ConfigBean, DIST_PATH,
 * DIST_NAME and the two login prefixes, and each is shared process-wide. appData must be set
 * before a SdkParam is built, because SdkParam's constructor reads it and writes isOnline.
 */
package com.yq.sdk.common.constant;

import android.Manifest;
import android.os.Bundle;

import com.yq.sdk.common.bean.SdkH5ConfigBean;
import com.yq.sdk.common.bean.SdkParam;

import java.io.File;

public class YQConstant {

    /**
     * Uppercased, this becomes "YQ", which builds derived keys such as YQ_isFirstLogin, YQCache,
     * YQDEBUG and YQ_REQUEST_PERMISSION.
     */
    public final static String SDK_NAME = "yq"; // sdk名称

    public static final String GLOBALTAG = SDK_NAME; // 全局的TAG


    // 登录接口
    public static final String IS_SDKLOGIN_ACT = "IS_SDKLOGIN_ACT";
    public static final String SP_PERMISSION_ISFIRST_REQUEST = "isFirst_request_permission";

    // meta-data
    public static final String KEY_GAMEID = "GameID";
    /**
     * SdkParam reads these keys through its own string literals, so renaming a constant here
     * changes nothing there, but changing a key's text must be mirrored in SdkParam.
     */
    public static final String KEY_APPKEY = "AppKey";
    public static final String KEY_BASEURL = "Url";
    public static final String KEY_CPID = "CPID";
    /**
     * SdkParam reads this from appData into isOnline, with true as the default.
     */
    public static final String KEY_ONLINE = "OnLine";
    /**
     * Evaluates to "YQDEBUG", the same text as DEBUG; SdkParam reads it from appData with false as
     * the default.
     */
    public final static String KEY_DDEBUG = "yq".toUpperCase() + "DEBUG";//debug模式
    /**
     * Holds the same text as LOGIN_ADCHANNEL_PREFIX, "yqad_".
     */
    public static final String KEY_ADCHANNELID ="yqad_";//广告
    /**
     * Evaluates to "YQ_VersionName"; SdkParam falls back to "1.1.0" for it.
     */
    public static final String KEY_SDK_VERSIONNAME = "yq".toUpperCase() + "_VersionName";
    public final static String KEY_ChannelID = "ChannelID";//渠道id
    public static final String KEY_URL_PAY = "Url_Pay";//支付地址
    public static final String KEY_USER_AGREEMENT = "User_Agreement";
    public static final String CUSTOM_IMEI_KEY = "imei_";

    /**
     * DIST_PATH and DIST_NAME are assignable and start empty, so paths built from them stay blank
     * or relative until they are set.
     */
    public static String DIST_PATH = "";
    public static String DIST_NAME = "";
    public static final String DIST_DIST_FOLDER_NAME = "dists";
    public static final String ZIP_NAME = "dist.zip";
    public static final String ZIP_DIST_FOLDER_NAME = "zip";
    public static final String DIST_DOWNLOAD_FOLDER = "yqCacheDir";
    /**
     * Begins with File.separator ("/" on Android), so it is appended straight to a directory path:
     * dir + IMG_PATH gives dir/yq_pwd_.
     */
    public static final String IMG_PATH = File.separator + "yq_pwd_";
    //sp模式用的key
    public static final String LOGIN_KEY = "fristlogin";
    public static final String USER_KEY = "user";
    public static final String PAY_KEY = "pay";

    //是否首次登陆
    public static final String YQ_ISFIRSTLOGIN = SDK_NAME.toUpperCase() + "_isFirstLogin";
    // 缓存SP名称
    public static final String SP_FILE_CACHE = SDK_NAME.toUpperCase() + "Cache";
    // debug模式
    public static final String DEBUG = SDK_NAME.toUpperCase() + "DEBUG";

    // 是否上线
    public static boolean isOnline;

    // 是否是极端测试
    public static boolean IS_SWISTH = false;

    //sdk调用的meta-data数据
    public static Bundle appData = null;


    /**
     * Not final, so it can be replaced at runtime; it starts with the same text as
     * KEY_ADCHANNELID.
     */
    public static String LOGIN_ADCHANNEL_PREFIX = "yqad_";

    public static String LOGIN_CHANNEL_PREFIX = "yqfmchannel_";

    /**
     * SdkParam.orientation starts at LANDSCAPE.
     */
    public static final int PORTRAIT = 1;// 竖屏
    public static final int LANDSCAPE = 0;// 横屏


    public static final String SP_FILE_GAMESWITCH = "game_switch";
    public static final String SP_FILE_WBCACHE = "WBCache";
    public static final String SP_FILE_WBCACHE_KEY_ADV_UP = "adv_up";// 判断今日广告是否更新过

    public static final String HAS_REQUEST_SYSTEM_DIALOG = "HAS_REQUEST_SYSTEM_DIALOG"; // 是否说要过系统自定义弹框


    // 预定义
    public final static String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    /**
     * Both entries are special permissions that Android grants through a system settings screen
     * rather than the normal runtime dialog. SYSTEM_ALERT_WINDOW is also listed in PERMISSIONS.
     */
    public final static String[] PERMISSION_NEED_SEETING = new String[]{
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.WRITE_SETTINGS
    };

    // sdk 必须的运行android 框架签名权限
    public final static String[] PERMISSIONS_PROTECTED = new String[]{
            "android.permission.WRITE_SETTINGS",
            "android.permission.BATTERY_STATS",
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
            "android.permission.READ_LOGS",
            "android.permission.RECEIVE_USER_PRESENT",
            "android.permission.READ_SETTINGS",
            "android.permission.ACCESS_BACKGROUND_LOCATION"
    };

    // 新模块名称
    public static final String MODULE_USER = "MODULE_USER";
    public static final String MODULE_PAY = "MODULE_PAY";

    // 资源ID
    public static final String LAYOUT_LOADING_LAYOUT = "yq_loading_layout";
    /**
     * These constants hold resource entry names as strings, not generated R ids.
     */
    public static final String ID_TV_LOADING = "yq_tv_loading";

    public static final String STYLE_FULL_SCREEN_DIALOG = "yq_full_screen_dialog";
    public static final String ID_TITLE_GOBACK = "title_goback";
    public static final String ID_TITLE_CLOSE = "title_close";

    public static final String ID_TV_MESSAGE_POPUPWINDOW_TITLE = "yq_tv_message_popupwindow_title";
    public static final String ID_TV_MESSAGE_POPUPWINDOW_INFO = "yq_tv_message_popupwindow_info";
    public static final String ID_TV_MESSAGE_POPUPWINDOW_OK = "yq_tv_message_popupwindow_ok";
    public static final String LAYOUT_LAYOUT_MESSAGE_POPUPWINDOW = "yq_layout_message_popupwindow";


    public static final String LOG_TAG = "yq sdk ==>";

    /**
     * Shared SdkParam instance, null until assigned; building it depends on appData being set
     * first.
     */
    public static SdkParam initParams;

    /**
     * Evaluates to "YQ_REQUEST_PERMISSION".
     */
    public final static String REQUEST_PERMISSION = SDK_NAME.toUpperCase() + "_REQUEST_PERMISSION";

    public final static String PERMISSION_OAID[] = {"com.asus.msa.SupplementaryDID.ACCESS"
    };


    // 默认的配置
    public static SdkH5ConfigBean sdkH5ConfigBean;

}
