/*
 * Encrypts and decrypts strings with AES, using a key made from the MD5 digest of the package
 * name, so every install of the same app derives the same key. The instance is a lazily created
 * singleton whose key comes from the Context given on the first getInstance call; later Context
 * arguments are ignored. encrypt outputs Base64 without line breaks, decrypt expects that form,
 * and both return null on any failure instead of throwing.
 */
package com.yq.sdk.common.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地数据加解密：AES/ECB/PKCS5Padding，密钥为包名的 MD5 摘要（16 字节），密文以 Base64（不换行）表示。
 * 同一明文的密文固定，可用作 SharedPreferences 的键。
 */
public class EncryptUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static volatile EncryptUtil instance;

    private final SecretKeySpec mKey;

    private EncryptUtil(Context context) throws Exception {
        // The MD5 digest is 16 bytes, which makes this an AES-128 key.
        byte[] key = MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
        mKey = new SecretKeySpec(key, "AES");
    }

    /**
     * Double-checked locking on the volatile field, so only one instance is created even if the
     * first calls come from several threads.
     */
    public static EncryptUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (EncryptUtil.class) {
                if (instance == null) {
                    try {
                        instance = new EncryptUtil(context);
                    } catch (Exception e) {
                        // A construction failure is rethrown unchecked. instance stays null, so
                        // the next call tries again.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 加密
     *
     * @return Base64 密文，失败时返回 null
     */
    public String encrypt(String content) {
        try {
            // A new Cipher is created on every call, so no Cipher object is shared between
            // threads.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mKey);
            // Null content throws inside the try and is caught, so encrypt(null) returns null.
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密
     *
     * @return 明文，失败时返回 null
     */
    public String decrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, mKey);
            // Malformed Base64, a wrong key or bad padding all throw here and end in the null
            // return.
            byte[] decrypted = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
