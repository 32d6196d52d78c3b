/*
 * Collects the SDK's shared constants: configuration key names, file and layout names, plugin type
 * ids, channel numbers, permission lists and the SDK's own activity class names. Most key names
 * are built at class load by upper-casing SDK_NAME and adding a suffix, so KEY_APPID becomes
 * "YQFM_APPID" and KEY_CHANNEL becomes "YQFM_Channel". Importing the three activity classes ties
 * this class to them, since SDK_ACTIVITYS reads their names when it loads.
 */
package com.yq.fm.sdk.constant;

import com.yq.fm.sdk.activity.TransActivity;
import com.yq.fm.sdk.identify.HWGameIDActivity;
import com.yq.fm.sdk.impl.HWGameActivity;

public class YQFMConstants {
    /**
     * Base for every derived key; changing it renames all the YQFM-prefixed keys below at once.
     */
    public static final String SDK_NAME = "yqfm";
    public static final String LOG_TAG = "yqfm sdk ==> ";
    public static final String HAS_REQUEST_SYSTEM_DIALOG = "HAS_REQUEST_SYSTEM_DIALOG";
    /**
     * The suffix keeps the case it is written in, so this key ends in mixed case while KEY_APPID
     * ends in capitals.
     */
    public static final String KEY_CHANNEL = SDK_NAME.toUpperCase() + "_Channel";
    public static final String KEY_APPID = SDK_NAME.toUpperCase() + "_APPID";
    public static final String KEY_APPKEY = SDK_NAME.toUpperCase() + "_APPKEY";
    public static final String KEY_REQ_PERMISSION = SDK_NAME.toUpperCase() + "_Req_Permission";
    public static final String KEY_LOGCAT = SDK_NAME.toUpperCase() + "_LOGCAT";
    public static final String KEY_CHECK = SDK_NAME.toUpperCase() + "_Check";
    /**
     * The lower-case key_ prefix is only the Java name; the value still follows the same pattern,
     * e.g. "YQFM_ORIENTATION".
     */
    public static final String key_ORIENTATION = SDK_NAME.toUpperCase() + "_ORIENTATION";
    public static final String key_SDK_VERSION_CODE = SDK_NAME.toUpperCase() + "_SDK_VERSION_CODE";
    public static final String key_SDK_VERSION_NAME = SDK_NAME.toUpperCase() + "_SDK_VERSION_NAME";
    public static final String KEY_VERSION = SDK_NAME.toUpperCase() + "_Version";
    public static final String KEY_SPLASH = SDK_NAME.toUpperCase() + "_Splash";
    /**
     * Plain literal, not built from SDK_NAME, so it stays lower case.
     */
    public static final String KEY_SPLASH_IMG = "yqfm_splash_img";
    public static final String SP_FILE_USER_TIME = "UserTime";
    public static final String SP_FILE_ALL_API_STATUS = "AllApiStatus";
    /**
     * Joined without an underscore, giving "YQFMSDK_FUN_Invoked_Report".
     */
    public static final String SP_FILE_REPORT_FUNINVOKED = SDK_NAME.toUpperCase() + "SDK_FUN_Invoked_Report";
    public static final String SP_SDK_CONFIG_NAME = "sp_yqfm_config";
    public static final String KEY_UPDATE_URL = SDK_NAME.toUpperCase() + "_UPDATE_URL";
    public static final String KEY_AUTH_URL = SDK_NAME.toUpperCase() + "_AUTH_URL";
    public static final String KEY_ORDER_URL = SDK_NAME.toUpperCase() + "_ORDER_URL";

    public static final String KEY_SUBMIT_URL = SDK_NAME.toUpperCase() + "_SUBMIT_URL";
    public static final String KEY_GETRNINFO_URL = SDK_NAME.toUpperCase() + "_GETRNINFO_URL";


    //配置文件的名称
    /**
     * 开发版配置文件
     */
    public static final String KEY_DEVELOPER_CONFIG = "yqfm_developer_config.properties";
    /**
     * 插件配置文件
     */
    public static final String KEY_PLUGIN_CONFIG = "yqfm_plugin_config.xml";
    /**
     * 启动屏布局
     */
    public static final String KEY_LAYOUT_SPLASH = "yqfm_splash";
    /**
     * A full address stored directly, unlike the *_URL keys around it, whose values are only key
     * names such as "YQFM_UPDATE_URL".
     */
    public static final String URL_POST_DEVICEINFO="https://stats.vendor.example/index.php/record/index";
    public static final String KEY_READNAME_URL = SDK_NAME.toUpperCase() + "_READNAME_URL";
    public static final String KEY_NAMEAUTH_URL = SDK_NAME.toUpperCase() + "_NAMEAUTH_URL";
    /**
     * Declared without final, unlike the neighbouring keys, so their values can be reassigned at
     * runtime; the two differ only in the spelling of the suffix.
     */
    public static String KEY_ANTIADDTION_URL = SDK_NAME.toUpperCase() + "_ANTIADDTION_URL";
    public static String KEY_ANTIADDICTION_URL = SDK_NAME.toUpperCase() + "_ANTIADDICTION_URL";
    public static final String KEY_ADV_URL=SDK_NAME.toUpperCase()+"_ADV_URL";
    /**
     * Unlike most keys, this one carries no YQFM_ prefix.
     */
    public static final String KEY_PACKETVERSION="PacketVersion";

    //插件类型
    public static final int PLUGIN_TYPE_USER = 1;//用户-登录信息
    public static final int PLUGIN_TYPE_PAY = 2;//支付
    public static final int PLUGIN_TYPE_PUSH = 3;//推送
    public static final int PLUGIN_TYPE_SHARE = 4;//分享
    public static final int PLUGIN_TYPE_ANALYTICS = 5;//统计
    public static final int PLUGIN_TYPE_DOWNLOAD = 6;//资源文件下载
    public static final int PLUGIN_TYPE_IDENTIFY = 7;//实名认证相关
    public static final int PLUGIN_TYPE_PERMISSION = 8;//动态权限的监听
    public static final int PLUGIN_TYPE_WITHDRAW = 9;//提现
    //框架的版本名字
    public static final String YQFM_VERSION = "1.1.9";
    /**
     * 特殊处理的渠道号
     */
    public static final int CODE_ANDROID_CHANNEL_NUM = 2;
    /**
     * Channel 1788 is the only entry in IGNORE_CHANNELIDS below.
     */
    public static final int CODE_VIRTUAL_CHANNEL_NUM = 1788;

    /***
     * 需要忽略的渠道
     */
    public static final Integer[] IGNORE_CHANNELIDS = new Integer[]{CODE_VIRTUAL_CHANNEL_NUM};

    /***
     * 当前SDK的相关权限
     */
    public static String[] SDK_PERMISSIONS = new String[]{
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.READ_PHONE_STATE"
    };

    /***
     * 需要用户到设置中开启的权限
     */
    public final static String PERMISSION_NEED_SEETING[] = {"android.permission.SYSTEM_ALERT_WINDOW", "android.permission.REQUEST_INSTALL_PACKAGES"};

    /***
     * 游戏里面不能申请的权限
     */
    public static final String PERMISSIONS_PROTECTED[] = {
            "android.permission.WRITE_SETTINGS",
            "android.permission.BATTERY_STATS",
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
            "android.permission.READ_LOGS",
            "android.permission.RECEIVE_USER_PRESENT",
            "android.permission.READ_SETTINGS",
            "android.permission.WRITE_APN_SETTINGS",
            "android.permission.ACCESS_BACKGROUND_LOCATION",
    };

    public final static String[] PERMISSION_OAID = {"com.asus.msa.SupplementaryDID.ACCESS"};
    /**
     * SDK中使用的Activity
     */
    public static String[] SDK_ACTIVITYS = new String[]{HWGameActivity.class.getName(), HWGameIDActivity.class.getName(), TransActivity.class.getName()};

    /**
     * Evaluates to "YQFM_URL".
     */
    public static final String key_URL = SDK_NAME.toUpperCase() + "_URL";


}
