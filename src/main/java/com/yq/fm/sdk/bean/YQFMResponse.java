/*
 * Generic envelope for server replies, where T is the type of the data object, such as
 * YQFMOrderBean; it has no setters.
 */
package com.yq.fm.sdk.bean;

/**
 * YQFM 服务器的统一返回格式：{"code":0,"data":{...}}，code 为 0 表示请求成功
 */
public class YQFMResponse<T> {

    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "YQFMResponse{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }
}
