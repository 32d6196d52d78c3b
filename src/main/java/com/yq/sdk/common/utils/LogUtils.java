package com.yq.sdk.common.utils;

/**
 * 日志工具类，与框架共用 com.yq.fm.sdk.utils.LogUtils
 */
public class LogUtils extends com.yq.fm.sdk.utils.LogUtils {
}
