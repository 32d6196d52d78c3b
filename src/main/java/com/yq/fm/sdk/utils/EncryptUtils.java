/*
 * Computes the MD5 digest of a string's UTF-8 bytes as lowercase hex. It returns an empty string
 * for null input or when MD5 is unavailable.
 */
package com.yq.fm.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密相关工具类
 */
public class EncryptUtils {

    protected EncryptUtils() {
    }

    /**
     * MD5 摘要
     *
     * @return 32 位小写十六进制字符串，data 为 null 时返回空字符串
     */
    public static String md5(String data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0 to 255, so byte -1 prints as ff. %02x pads
                // 0x0a to 0a, so 16 digest bytes always give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
