/*
 * Gathers the SDK's startup parameters at construction. Game, key, CP, URL, version and channel
 * values come through SDKDataUtils.getMetaData, the advertising id comes through AdcIdUtils, and
 * the online and debug flags come from the shared YQConstant.appData bundle. After that it is a
 * mutable holder in which every field has a setter, and YQConstant.initParams gives it a static
 * home. Construction needs YQConstant.appData to be assigned already, and it overwrites the global
 * YQConstant.isOnline as a side effect.
 */
package com.yq.sdk.common.bean;

import android.content.Context;

import com.yq.sdk.common.constant.YQConstant;
import com.yq.sdk.common.utils.AdcIdUtils;
import com.yq.sdk.common.utils.LogUtils;
import com.yq.sdk.common.utils.SDKDataUtils;

public class SdkParam {

    private String gameId; // 游戏id（必传）
    private String appKey; // 游戏key
    private String cpId; // 约定好的数据
    private String channelId; // 渠道id（必传）
    private String baseUrl; // 服务器地址
    private boolean isDebug; // 是否调试模式
    private String adCId; // 广告id

    private String sdkVersionName; // sdk版本名称
    /**
     * Starts as LANDSCAPE (0) and is not read from meta-data; only setOrientation changes it.
     */
    private int orientation = YQConstant.LANDSCAPE;//0--横屏  1--竖屏

    /**
     * Is false after construction; in this class only setSdkParamsIsOK can turn it true.
     */
    private boolean sdkParamsIsOK; // SDK参数是否ok
    /**
     * Starts as an empty string rather than null, so it can be concatenated or compared before
     * setOaid runs.
     */
    private String oaid = "";

    public SdkParam(Context context) {
        // 分包渠道id为"-1"时使用ChannelID
        String packageChannelId = SDKDataUtils.getMetaData("yqfmchannelId", "1");
        String manifestChannelId = SDKDataUtils.getMetaData("ChannelID", "0");
        // Worked example: yqfmchannelId "-1" with ChannelID "42" gives channelId "42", while
        // yqfmchannelId "7" gives "7" whatever ChannelID holds.
        channelId = packageChannelId.equals("-1") ? manifestChannelId : packageChannelId;

        adCId = AdcIdUtils.getAdcId(context); // 获取广告id


        // Each lookup passes its fallback as the second argument, and the literal keys match
        // YQConstant.KEY_GAMEID, KEY_APPKEY, KEY_BASEURL and KEY_CPID. Url is the only lookup
        // given null as its fallback.
        gameId = SDKDataUtils.getMetaData("GameID", "1");
        appKey = SDKDataUtils.getMetaData("AppKey", "test");
        baseUrl = SDKDataUtils.getMetaData("Url", null);
        cpId = SDKDataUtils.getMetaData("CPID", "2");
        sdkVersionName = SDKDataUtils.getMetaData(YQConstant.KEY_SDK_VERSIONNAME, "1.1.0");
        sdkParamsIsOK = false;

        // Throws NullPointerException if YQConstant.appData is still null, which is its starting
        // value. Bundle.getBoolean returns the given default (true for online, false for debug)
        // when the key is missing or not a boolean.
        YQConstant.isOnline = YQConstant.appData.getBoolean(YQConstant.KEY_ONLINE, true);
        isDebug = YQConstant.appData.getBoolean(YQConstant.KEY_DDEBUG, false);

        LogUtils.w("SdkParam", "channelId(分包id):" + channelId, "adCId(关键词id:)" + adCId);

    }


    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }


    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }


    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getChannelId() {
        // Writes a log line on every read, and getAdCId does the same.
        LogUtils.w("getChannelId", channelId);
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getAdCId() {
        LogUtils.w("getAdCId", adCId);
        return adCId;
    }

    public void setAdCId(String adCId) {
        this.adCId = adCId;
    }

    public String getSdkVersionName() {
        return sdkVersionName;
    }

    public void setSdkVersionName(String sdkVersionName) {
        this.sdkVersionName = sdkVersionName;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isSdkParamsIsOK() {
        return sdkParamsIsOK;
    }

    public void setSdkParamsIsOK(boolean sdkParamsIsOK) {
        this.sdkParamsIsOK = sdkParamsIsOK;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    @Override
    public String toString() {
        return "SdkParam{" +
                "gameId='" + gameId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", cpId='" + cpId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", isDebug=" + isDebug +
                ", adCId='" + adCId + '\'' +
                ", sdkVersionName='" + sdkVersionName + '\'' +
                ", orientation=" + orientation +
                ", sdkParamsIsOK=" + sdkParamsIsOK +
                ", oaid=" + oaid +
                '}';
    }
}
