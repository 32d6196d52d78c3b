/*
 * Holds a WeChat token response together with a local time field. Every field except time has no
 * setter, so they are filled from outside this class and read here through getters for the token,
 * the refresh token, the openid and the error code.
 */
package com.yq.sdk.user.bean;

/**
 * 微信 access_token 接口返回的数据，字段名与微信接口的JSON一致；
 * time 为本地获取到token的时间（毫秒），用于判断缓存是否过期
 */
public class WXTokenBean {

    private String access_token;
    /**
     * Has no getter here and is read only by toString.
     */
    private int expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private String unionid;
    /**
     * A primitive int, so it reads 0 whenever the response did not set it.
     */
    private int errcode;
    private String errmsg;
    /**
     * Milliseconds. LoginTest's ageCachedLogin subtracts from it to make a cached login older:
     * with ONE_hours, a time t becomes t minus ONE_hours.
     */
    private long time;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getOpenid() {
        return openid;
    }

    public int getErrcode() {
        return errcode;
    }

    public long getTime() {
        return time;
    }

    /**
     * The only setter, so time is the one field that can change after the bean is filled.
     */
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "WXTokenBean{" +
                "access_token='" + access_token + '\'' +
                ", expires_in=" + expires_in +
                ", refresh_token='" + refresh_token + '\'' +
                ", openid='" + openid + '\'' +
                ", scope='" + scope + '\'' +
                ", unionid='" + unionid + '\'' +
                ", errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                ", time=" + time +
                '}';
    }
}
