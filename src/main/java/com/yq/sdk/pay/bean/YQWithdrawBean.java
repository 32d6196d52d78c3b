/*
 * Carries the parameters of one withdrawal and flattens them into a String map for the request.
 * toMap writes only the string fields that are non-null, while money is always written. toString
 * lists every field, including those left null.
 */
package com.yq.sdk.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现参数，字段名与 com.yq.fm.sdk.bean.WithdrawBean 一致（YQMWWithdraw 通过JSON转换）
 */
public class YQWithdrawBean {

    /**
     * These fields have no setters here, so they are filled from outside this class; their names
     * must stay the same as the map keys written below.
     */
    private String cpOrderNo;   // 游戏的提现单号
    private String userId;      // 用户id
    private String openId;      // 收款的微信openid
    private int money;          // 提现金额（分）
    private String roleId;      // 角色id
    private String roleName;    // 角色名称
    private String serverId;    // 服务器id
    private String serverName;  // 服务器名称
    private String desc;        // 提现描述
    private String extension;   // 透传参数

    /**
     * 转换为提现请求的参数，值为空的不放入
     */
    public Map<String, String> toMap() {
        // A new map is built on each call, so changing the returned map never touches the bean.
        Map<String, String> map = new HashMap<>();
        putIfNotNull(map, "cpOrderNo", cpOrderNo);
        putIfNotNull(map, "userId", userId);
        putIfNotNull(map, "openId", openId);
        // money is a primitive int, so it is never skipped: an unset amount is sent as "0", and
        // 150 cents is sent as "150".
        map.put("money", String.valueOf(money));
        putIfNotNull(map, "roleId", roleId);
        putIfNotNull(map, "roleName", roleName);
        putIfNotNull(map, "serverId", serverId);
        putIfNotNull(map, "serverName", serverName);
        putIfNotNull(map, "desc", desc);
        putIfNotNull(map, "extension", extension);
        return map;
    }

    private void putIfNotNull(Map<String, String> map, String key, String value) {
        // Only null is left out; an empty string still goes into the map with its key.
        if (value != null) {
            map.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "YQWithdrawBean{" +
                "cpOrderNo='" + cpOrderNo + '\'' +
                ", userId='" + userId + '\'' +
                ", openId='" + openId + '\'' +
                ", money=" + money +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", desc='" + desc + '\'' +
                ", extension='" + extension + '\'' +
                '}';
    }
}
