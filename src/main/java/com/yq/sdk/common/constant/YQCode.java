package com.yq.sdk.common.constant;

/**
 * SUCCEED, INIT_SUCCEED and EXIT_SUCCEED share the value 1, and the FAIL codes share 0, so a
 * result cannot tell which operation it came from.
 */
public class YQCode {

    public static final int SUCCEED = 1;// 请求成功
    public static final int FAIL = 0;// 请求失败

    /**
     * 初始化成功
     */
    public static final int INIT_SUCCEED = 1;//：初始化成功
    /**
     * 初始化失败
     */
    public static final int INIT_FAIL = 0;//：初始化失败

    /**
     * 退出成功
     */
    public static final int EXIT_SUCCEED = 1;// 退出成功
    /**
     * 退出失败
     */
    public static final int EXIT_FAIL = 0;// 退出失败
}
