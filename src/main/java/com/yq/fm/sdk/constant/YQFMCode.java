/*
 * Defines the integer result codes the SDK reports, numbered in sequence from 0 to 41 with no
 * gaps. Most features take a consecutive success and failure pair, such as init 1 and 2, login 4
 * and 5, logout 8 and 9, tags 12 to 15, aliases 16 to 19 and withdrawal 40 and 41. Identity checks
 * use 35 to 39 to tell adults and minors apart and to say whether play resumes or exits. Any code
 * comparing against them depends on these exact numbers.
 */
package com.yq.fm.sdk.constant;

/**
 * Has no instance state; every member is a static final int.
 */
public class YQFMCode {
    /**
     * 无网络
     */
    public static final int CODE_NO_NETWORK = 0;
    /**
     * 初始化成功
     */
    public static final int CODE_INIT_SUCCESS = 1;
    /**
     * 初始化失败
     */
    public static final int CODE_INIT_FAIL = 2;
    /**
     * 未初始化
     */
    public static final int CODE_UNINIT = 3;
    /**
     * 登录成功
     */
    public static final int CODE_LOGIN_SUCCESS = 4;
    /**
     * 登录失败
     */
    public static final int CODE_LOGIN_FAIL = 5;
    /**
     * 登录超时
     */
    public static final int CODE_LOGIN_TIMEOUT = 6;
    /**
     * 未登录
     */
    public static final int CODE_UNLOGIN = 7;
    /**
     * 注销成功
     */
    public static final int CODE_LOGOUT_SUCCESS = 8;
    /**
     * 注销失败
     */
    public static final int CODE_LOGOUT_FAIL = 9;
    /**
     * 点击下单成功
     */
    public static final int CODE_PAY_SUCCESS = 10;
    /**
     * 点击下单失败
     */
    public static final int CODE_PAY_FAIL = 11;


    //标签
    /**
     * 成功
     */
    public static final int CODE_TAG_ADD_SUC = 12;
    /**
     * 失败
     */
    public static final int CODE_TAG_ADD_FAIL = 13;
    /**
     * 删除成功
     */
    public static final int CODE_TAG_DEL_SUC = 14;
    /**
     * 删除失败
     */
    public static final int CODE_TAG_DEL_FAIL = 15;
    //别名
    /**
     * 成功
     */
    public static final int CODE_ALIAS_ADD_SUC = 16;
    /**
     * 失败
     */
    public static final int CODE_ALIAS_ADD_FAIL = 17;
    /**
     * 成功
     */
    public static final int CODE_ALIAS_REMOVE_SUC = 18;
    /**
     * 失败
     */
    public static final int CODE_ALIAS_REMOVE_FAIL = 19;

    /**
     * 接收到推送信息
     */
    public static final int CODE_PUSH_MSG_RECIEVED = 20;
    /**
     * Reported when supplied parameters are invalid, as distinct from code 22, which covers
     * parameters that are incomplete.
     */
    public static final int CODE_PARAM_ERROR = 21;
    public static final int CODE_PARAM_NOT_COMPLETE = 22;
    /**
     * 分享成功的回调
     */
    public static final int CODE_SHARE_SUCCESS = 23;
    /**
     * 分享失败的回调
     */
    public static final int CODE_SHARE_FAILED = 24;

    /**
     * Result pair for an update, following the same success-then-failure order as the other pairs.
     */
    public static final int CODE_UPDATE_SUCCESS = 25;
    public static final int CODE_UPDATE_FAILED = 26;

    /**
     * 实名注册成功
     */
    public static final int CODE_REAL_NAME_REG_SUC = 27;
    /**
     * 实名注册失败
     */
    public static final int CODE_REAL_NAME_REG_FAILED = 28;
    /**
     * 防沉迷的结果
     */
    public static final int CODE_ADDICTION_ANTI_RESULT = 29;
    /**
     * 开启推送回调
     */
    public static final int CODE_PUSH_ENABLED = 30;

    /**
     * 礼包领取成功
     */
    public static final int CODE_POST_GIFT_SUC = 31;
    /**
     * 礼包领取失败
     */
    public static final int CODE_POST_GIFT_FAILED = 32;

    /**
     * 退出游戏Success
     */
    public static final int CODE_EXIT_SUCCESS = 33;

    /**
     * 退出游戏failed
     */
    public static final int CODE_EXIT_FAILED = 34;

    /**
     * 认证失败
     */
    public static final int CODE_IDENTIFY_FAIL = 35;


    /**
     * 认证完成，成年人
     */
    public static final int CODE_IDENTIFY_SUCCESS_ADULT = 36;
    /**
     * 认证完成，未成年人
     */
    public static final int CODE_IDENTIFY_SUCCESS_NONAGE = 37;
    /**
     * 认证失败，并要求继续游戏
     */
    public static final int CODE_IDENTIFY_FAIL_AND_RESUME_GAME = 38;

    /**
     * 认证失败，并要求退出游戏
     */
    public static final int CODE_IDENTIFY_FAIL_AND_EXIT_GAME = 39;

    /**
     * 提现成功
     */
    public static final int CODE_WITHDRAW_SUCCESS = 40;
    /**
     * 提现失败
     */
    public static final int CODE_WITHDRAW_FAIL = 41;
}
