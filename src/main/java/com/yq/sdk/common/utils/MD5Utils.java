/*
 * Exposes EncryptUtils.md5 as getMD5, so null input or a missing MD5 algorithm gives an empty
 * string.
 */
package com.yq.sdk.common.utils;

import com.yq.fm.sdk.utils.EncryptUtils;

/**
 * MD5 工具类，与框架共用 com.yq.fm.sdk.utils.EncryptUtils.md5
 */
public class MD5Utils {

    /**
     * @return 32 位小写十六进制字符串
     */
    public static String getMD5(String content) {
        return EncryptUtils.md5(content);
    }
}
