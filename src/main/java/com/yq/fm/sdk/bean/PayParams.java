/*
 * Mutable holder with one getter and one setter per field and no validation; toString prints all
 * seventeen fields for logging.
 */
package com.yq.fm.sdk.bean;

/**
 * 支付参数：游戏传入商品和角色信息，下单成功后再填入订单号、支付方式、扩展数据和回调地址
 */
public class PayParams {

    private String productId;       //商品ID
    private String productName;     //商品名称
    private String productDesc;     //商品描述
    /**
     * An int in fen, so 6.00 yuan is 600; an unset price stays 0.
     */
    private int price;              //单价，单位：分
    private int ratio;              //兑换比例，0表示不传
    /**
     * Stays 0 if never set; nothing here checks that it is positive.
     */
    private int buyNum;             //购买数量
    private String roleId;          //角色ID
    private String roleName;        //角色名称
    private int roleLevel;          //角色等级
    /**
     * Text here, while UserExtraData keeps serverID as an int, so copying between them needs a
     * conversion.
     */
    private String serverId;        //服务器ID
    private String serverName;      //服务器名称
    /**
     * A string rather than a number, so the level is passed on as given.
     */
    private String vip;             //vip等级
    private String union;           //公会
    private String extension;       //扩展数据
    /**
     * Null until set; the game does not provide this field.
     */
    private String orderID;         //订单号
    private String payWay;          //支付方式
    /**
     * Null until set after the order is created.
     */
    private String payNotifyUrl;    //支付回调地址

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Accepts any int, including zero or negative values; callers must check the range.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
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

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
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

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getUnion() {
        return union;
    }

    public void setUnion(String union) {
        this.union = union;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    @Override
    public String toString() {
        // Unset strings print as "null"; extension and payNotifyUrl are printed in full.
        return "PayParams{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", price=" + price +
                ", ratio=" + ratio +
                ", buyNum=" + buyNum +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", vip='" + vip + '\'' +
                ", union='" + union + '\'' +
                ", extension='" + extension + '\'' +
                ", orderID='" + orderID + '\'' +
                ", payWay='" + payWay + '\'' +
                ", payNotifyUrl='" + payNotifyUrl + '\'' +
                '}';
    }
}
