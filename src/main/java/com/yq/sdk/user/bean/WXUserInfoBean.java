/*
 * Holds a WeChat user-info response. Only openid, nickname, headimgurl and errcode have getters;
 * sex, location, privilege, unionid and errmsg are read only by toString.
 */
package com.yq.sdk.user.bean;

import java.util.List;

/**
 * 微信 userinfo 接口返回的用户信息，字段名与微信接口的JSON一致
 */
public class WXUserInfoBean {

    private String openid;
    private String nickname;
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    /**
     * May be null if the response had no list; toString then prints the word null for it.
     */
    private List<String> privilege;
    private String unionid;
    /**
     * A primitive int, so it reads 0 when the response carries no error code, the same as in
     * WXTokenBean.
     */
    private int errcode;
    private String errmsg;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public int getErrcode() {
        return errcode;
    }

    @Override
    public String toString() {
        return "WXUserInfoBean{" +
                "openid='" + openid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex=" + sex +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                ", privilege=" + privilege +
                ", unionid='" + unionid + '\'' +
                ", errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                '}';
    }
}
