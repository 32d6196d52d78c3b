/*
 * The no-argument constructor leaves suc false, uid 0 and both strings null. The three-argument
 * constructor sets every field and makes suc true, so callers check isSuc before reading the rest.
 */
package com.yq.fm.sdk.bean;

/**
 * 登录验证结果：UToken() 表示验证失败，UToken(uid, uToken, extension) 表示验证成功
 */
public class UToken {

    private boolean suc;
    private int uid;
    private String uToken;
    private String extension;

    public UToken() {
        this.suc = false;
    }

    public UToken(int uid, String uToken, String extension) {
        this.uid = uid;
        this.uToken = uToken;
        this.extension = extension;
        this.suc = true;
    }

    public boolean isSuc() {
        return suc;
    }

    public int getUid() {
        return uid;
    }

    /**
     * The only setter, so uid can change after construction while suc and the strings cannot.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getuToken() {
        return uToken;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        // Leaves out uToken, so logging a UToken does not print the token string.
        return "UToken{" +
                "suc=" + suc +
                ", uid=" + uid +
                ", extension='" + extension + '\'' +
                '}';
    }
}
