/*
 * Generic holder for a server response: an integer code and a typed data payload, readable through
 * getters only.
 */
package com.yq.sdk.common.bean;

/**
 * YQ服务器返回的通用数据结构：code 为0表示成功，data 为具体数据
 */
public class BaseResponseBean<T> {

    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
