/*
 * Mutable holder of a withdrawal request with a getter and setter per field and no validation.
 * Because the conversion matches fields by name through JSON, renaming a field here breaks the
 * match with the other bean.
 */
package com.yq.fm.sdk.bean;

/**
 * 提现参数；字段名与 com.yq.sdk.pay.bean.YQWithdrawBean 一致，YQMWWithdraw 通过 JSON 互相转换
 */
public class WithdrawBean {

    private String cpOrderNo;   //游戏的提现单号
    private String userId;      //用户ID
    private String openId;      //收款的微信openid
    /**
     * An int in fen, so 1.50 yuan is 150; an unset amount stays 0 and negative values are not
     * rejected.
     */
    private int money;          //提现金额，单位：分
    private String roleId;      //角色ID
    private String roleName;    //角色名称
    private String serverId;    //服务器ID
    private String serverName;  //服务器名称
    private String desc;        //提现描述
    /**
     * Stays null unless set; it is carried through the conversion as is.
     */
    private String extension;   //透传参数

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public void setCpOrderNo(String cpOrderNo) {
        this.cpOrderNo = cpOrderNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        // Prints every field, including userId and openId, with unset strings shown as "null".
        return "WithdrawBean{" +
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
