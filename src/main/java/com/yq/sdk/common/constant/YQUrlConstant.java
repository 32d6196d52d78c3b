/*
 * Holds the SDK's server base address, relative API paths and H5 page file names, plus assignable
 * URL fields that start empty.
 */
package com.yq.sdk.common.constant;

/**
 * URL参数
 */

public class YQUrlConstant {
    /**
     * Assignable at runtime and empty until some code sets it, as is QueryOrderURL.
     */
    public static String PayUrl = "";




    /**
     * Relative paths with no leading slash. URL ends with a slash, so RELEASE_URL + PATH_ENTERAPP
     * joins with exactly one separator before Operation/enterApp.
     */
    public static final String PATH_FUNCTIONSWITCH = "Operation/sdkSwitch"; // 功能开关的接口
    public static final String PATH_ENTERAPP = "Operation/enterApp"; // 进入游戏的接口
    public static final String PATH_CHECKH5UPDATE = "Operation/config"; // 检查H5更新的接口

    private static final String URL = "https://uc.test.sdk-host.example/"; // 接口地址

    /**
     * Release and debug both equal the same private URL, so choosing between them yields the same
     * address.
     */
    public static final String RELEASE_URL = URL;
    public static final String DEBUG_URL = URL;


    public static String QueryOrderURL = "";//查询订单接口


    /**
     * Page names are non-final statics, so any code can swap a page file name at runtime.
     */
    public static String INDEX = "index.html"; //默认url

    public static String INDEX2 = "index2.html";//默认url

    public static String CLOSE_APP = "close_app.html";//默认url

    public static String BIG_USERCENTER = "big_userCenter.html";//个人中心

    public static String PAYCENTER = "payCenter.html";//支付中心

    public static String Receiver_action = "verification_code";//获取验证码广播识别code

    public static String Receiver_key = "verificationcode";//获取验证码广播识别key

    public static String kefu_key = "YOUR_KEFU_KEY";//客服中心识别key

    public static String tourist_login = "tourist_login.html";//移动游客登录检测检验

    public static String quitGame02 = "quitGame02.html";//退出二跳
    public static String quitGame01 = "quitGame01.html";//退出一跳

    public static String userCenter = "userCenter.html";//个人中心二跳
    public static String Sphone = "Sphone.html";//更换手机
    public static String first_login = "first.html";//首次登录(首次进入游戏)
    public static String identify= "idCard.html";//实名认证
    public static String BALLCARD="ballCard.html";//球卡地址
}
