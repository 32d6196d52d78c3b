/*
 * Holds the session id and an extension string from the login response. sessionId has no setter,
 * so only extension can be replaced after the bean is filled, for example with user-info JSON.
 */
package com.yq.sdk.user.bean;

/**
 * YQ服务器注册/登录(User/fastReg)返回的登录数据；extension 保存微信用户信息的JSON
 */
public class YQLoginBean {

    private String sessionId;
    private String extension;

    public String getSessionId() {
        return sessionId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        return "YQLoginBean{" +
                "sessionId='" + sessionId + '\'' +
                ", extension='" + extension + '\'' +
                '}';
    }
}
