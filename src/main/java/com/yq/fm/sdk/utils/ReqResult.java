package com.yq.fm.sdk.utils;

/**
 * 相关工具类： 请求网络地址返回数据接口
 * Package：com.yq.fm.sdk.utils
 */

public interface ReqResult {
    /**
     * 请求的数据结果
     * @param reqMessage 此处为请求网络地址返回的结果
     */
    void requestResult(String reqMessage);
}
