package com.yq.fm.sdk.inter;

/**
 * Real-name identification plugin with plugin type id 7.
 */
public interface IIdentify extends IPlugin {

    int PLUGIN_TYPE = 7;

    /**
     * 实名认证的接口
     */
    void identify();

    /**
     * 判断是否是已经完成实名制并且满足年龄要求
     */
    boolean isAudlt();

    /**
     * 判断玩家是否已经完成实名认证
     * @return true 表示实名认证通过 false 表示实名认证未通过
     */
    boolean isIdentify();

    /**
     * 上报至渠道的账户实名制信息
     */
    void noticeChannelIdentifyInfo(String extension);

    /**
     * 渠道实名认证接口
     * @param callback 实名认证结果回调
     */
    void realNameAuthentication(IEventStringCallBack callback);
}
