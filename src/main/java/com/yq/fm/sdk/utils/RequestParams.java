/*
 * Bundles the target address and parameter map for RequestTask, which reads both public fields
 * directly.
 */
package com.yq.fm.sdk.utils;

import java.util.Map;

/**
 * 相关工具类： SDK请求参数封装类
 * Package：com.yq.fm.sdk.utils
 */

public class RequestParams {
    public Map<String, String> params;
    public String reqAddress;

    public RequestParams(Map<String, String> params, String reqAddress){
        this.params = params;
        this.reqAddress = reqAddress;
    }
}
