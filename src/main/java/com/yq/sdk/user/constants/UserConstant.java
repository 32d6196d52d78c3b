/*
 * Names shared by the user module: the meta-data keys for the WeChat app id and secret, the
 * SharedPreferences file that caches the WeChat login, and the class names of the user center
 * activities.
 */
package com.yq.sdk.user.constants;

import com.yq.sdk.user.activity.YQLoginActivity;
import com.yq.sdk.user.activity.YQWxActivity;

public class UserConstant {

    // meta-data：微信的AppID和AppSecret
    public static final String KEY_WXAPP_ID = "WXAPP_ID";
    public static final String KEY_WXAPPSECRET = "WXAPP_SECRET";

    // 微信登录缓存的SP文件名称
    public static final String SP_FILE_CACHE_WXLOGIN = "YQ_WXLoginCache";

    /**
     * 用户中心中使用的Activity
     */
    public static final String[] ACTIVITYS = new String[]{YQLoginActivity.class.getName(), YQWxActivity.class.getName()};
}
