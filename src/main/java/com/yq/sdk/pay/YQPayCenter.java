/*
 * Sends withdrawal requests to the pay server and turns the reply into an IWithdrawListener
 * callback. The shared instance from getInstance() must first receive an Activity through
 * initPayCenter. withdraw then uses that activity to build the common request fields, adds the
 * withdrawal fields and a timestamp, signs the map, and posts it to a base URL from
 * YQConstant.appData or a built-in default. The lifecycle callbacks required by YQLifeCycle do
 * nothing here.
 */
package com.yq.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yq.sdk.common.bean.BaseResponseBean;
import com.yq.sdk.common.constant.YQCode;
import com.yq.sdk.common.constant.YQConstant;
import com.yq.sdk.common.interfaces.YQHttpListener;
import com.yq.sdk.common.interfaces.YQLifeCycle;
import com.yq.sdk.common.manager.YQHttpManager;
import com.yq.sdk.common.utils.EnvelopedDataUtil;
import com.yq.sdk.common.utils.LogUtils;
import com.yq.sdk.common.utils.SDKDataUtils;
import com.yq.sdk.pay.bean.WithdrawResultBean;
import com.yq.sdk.pay.bean.YQWithdrawBean;
import com.yq.sdk.pay.constants.PayConstant;
import com.yq.sdk.pay.inter.IWithdrawListener;

import java.util.Map;

/**
 * 充值中心,充值对外接口
 */

public class YQPayCenter implements YQLifeCycle {

    private static YQPayCenter instance;
    /**
     * Set only by initPayCenter and read by withdraw, so initPayCenter must run before any
     * withdrawal.
     */
    private Activity mActivity;

    /**
     * Lazily creates the shared instance, repeating the null check inside the lock so two threads
     * that both pass the first check still create only one.
     */
    public static YQPayCenter getInstance(){
        if(null == instance){
            synchronized (YQPayCenter.class){
                if(null == instance){
                    instance = new YQPayCenter();
                }
            }
        }
        return instance;
    }

    public void initPayCenter(@NonNull  Activity activity){
        if (activity == null){
            throw new NullPointerException("activity can not be null");
        }
        mActivity = activity;
    }

    /**
     * 提现
     * @param yqWithdrawBean 提现参数
     * @param withdrawListener 提现回调
     */
    public void withdraw(YQWithdrawBean yqWithdrawBean, @NonNull final IWithdrawListener withdrawListener){
        // yqWithdrawBean must be non-null, since both toString and toMap are called on it.
        LogUtils.w("yq withdraw",yqWithdrawBean.toString());
        Map<String,String> datas = EnvelopedDataUtil.commonData(mActivity);
        // Later puts override earlier keys: withdrawal fields replace any same-named common field,
        // and "time" below replaces any time field from the bean.
        datas.putAll(yqWithdrawBean.toMap());
        // Unix time in whole seconds, computed by integer division, for example 1234567 ms becomes
        // "1234".
        datas.put("time",String.valueOf(System.currentTimeMillis()/1000));
        // Signing runs after every field is added so the signature covers the full map, and the
        // returned map replaces datas.
        datas = SDKDataUtils.signMapData(datas);
        final String url = getPayBaseUrl()+ PayConstant.URL_WITHDRAW;
        YQHttpManager.getInstance().post(url, datas, "withdraw" ,new YQHttpListener() {
            @Override
            public void succeed(String response) {
                LogUtils.w(url,response);
                Gson gson = new Gson();
                BaseResponseBean<WithdrawResultBean> responseBean = gson.fromJson(response,new TypeToken<BaseResponseBean<WithdrawResultBean>>(){}.getType());
                // Only a parsed body with code 0 counts as success; a null parse result or any
                // other code reports FAIL. The failure text appends the server's data message, or
                // ",返回信息为空" when the body or its data is missing.
                if (responseBean != null && responseBean.getCode() == 0) {
                    // 1: 提现成功
                    withdrawListener.witdrawResult(YQCode.SUCCEED,responseBean.getData());
                }else{
                    // 0: 提现失败
                    withdrawListener.witdrawResult(YQCode.FAIL,new WithdrawResultBean("提现出现异常"+(responseBean!=null&&responseBean.getData()!=null?responseBean.getData().getMsg():",返回信息为空")));
                }
            }

            @Override
            public void fail(String message) {
                // A null or empty transport error is replaced with fixed text so the listener
                // always receives a message.
                if (TextUtils.isEmpty(message)){
                    message = "提现出现异常，返回信息为空";
                }
                LogUtils.e(url,message);
                withdrawListener.witdrawResult(YQCode.FAIL,new WithdrawResultBean(message));
            }
        });
    }

    /**
     * 获取支付中心所有启动的Activity
     */
    public String[] getPayCenterAllActivities(){
        return PayConstant.ACTIVITIES;
    }

    /**
     * These YQLifeCycle callbacks are empty; the class keeps no lifecycle-dependent state besides
     * mActivity.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onNewIntent(Intent newIntent) {
    }

    /**
     * Uses the "Url_Pay" entry from the app data Bundle when that key exists, otherwise the
     * built-in default. withdraw appends the withdraw path directly to the result.
     */
    private String getPayBaseUrl(){
        Bundle bundle = YQConstant.appData;
        if (bundle != null){
            if (bundle.containsKey("Url_Pay")){
                return bundle.getString("Url_Pay");
            }
        }
        return "https://pay-server.example/";
    }
}
