package com.yq.fm.sdk.inter;

/**
 * Result callback that carries a status code and a text message.
 */
public interface IEventStringCallBack {

    /**
     * 回调
     * @param state 状态码
     * @param message 返回结果
     */
    void onResult(int state, String message);

}
