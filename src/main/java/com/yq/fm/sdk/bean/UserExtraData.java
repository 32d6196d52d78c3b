/*
 * Mutable holder of a role report, with a getter and setter per field and no validation. Nothing
 * checks dataType or the other values, so any int is accepted.
 */
package com.yq.fm.sdk.bean;

/**
 * 游戏上报的角色数据；dataType：2 创建角色，3 角色登录，4 角色升级，5 退出登录，6 VIP等级提升
 */
public class UserExtraData {

    private int dataType;       //数据类型
    private String roleID;      //角色ID
    private String roleName;    //角色名称
    /**
     * Kept as text, unlike the int fields serverID, vipLv and moneyNum, so a level is passed on as
     * given.
     */
    private String roleLevel;   //角色等级
    private int serverID;       //服务器ID
    private String serverName;  //服务器名称
    private int vipLv;          //VIP等级
    private int moneyNum;       //当前游戏币
    /**
     * In seconds, not milliseconds: System.currentTimeMillis() / 1000 gives the right unit. It is
     * a long, so it does not overflow an int.
     */
    private long createTime;    //角色创建时间（秒）

    public int getDataType() {
        return dataType;
    }

    /**
     * Accepts any int; values outside the listed types are stored unchanged.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getVipLv() {
        return vipLv;
    }

    public void setVipLv(int vipLv) {
        this.vipLv = vipLv;
    }

    public int getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // Prints all nine fields, with unset strings shown as "null".
        return "UserExtraData{" +
                "dataType=" + dataType +
                ", roleID='" + roleID + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverID=" + serverID +
                ", serverName='" + serverName + '\'' +
                ", vipLv=" + vipLv +
                ", moneyNum=" + moneyNum +
                ", createTime=" + createTime +
                '}';
    }
}
