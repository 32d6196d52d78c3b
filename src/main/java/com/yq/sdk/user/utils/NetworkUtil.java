/*
 * Performs the network steps of a WeChat login and of signing in to the SDK's own server, all
 * through YQHttpManager. sendWXAPI fetches a URL and hands the raw body to a Handler under the
 * caller's message tag. registerOrLogin posts the WeChat user's openid, nickname and avatar URL as
 * a signed form to the fastReg endpoint, then on the UI thread dismisses a progress dialog and
 * reports to a YQLoginListener. refreshToken renews an access token and passes either the raw
 * reply or a failure message to a YQHttpListener.
 */
package com.yq.sdk.user.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yq.sdk.common.bean.BaseResponseBean;
import com.yq.sdk.common.constant.YQCode;
import com.yq.sdk.common.constant.YQConstant;
import com.yq.sdk.common.interfaces.YQHttpListener;
import com.yq.sdk.common.manager.UrlManager;
import com.yq.sdk.common.manager.YQHttpManager;
import com.yq.sdk.common.utils.ActivityUtils;
import com.yq.sdk.common.utils.AppUtils;
import com.yq.sdk.common.utils.EnvelopedDataUtil;
import com.yq.sdk.common.utils.LogUtils;
import com.yq.sdk.common.utils.SDKDataUtils;
import com.yq.sdk.common.view.CommonAlertDialog;
import com.yq.sdk.user.WXAPIManager;
import com.yq.sdk.user.YQUserCenter;
import com.yq.sdk.user.bean.WXTokenBean;
import com.yq.sdk.user.bean.WXUserInfoBean;
import com.yq.sdk.user.bean.YQLoginBean;
import com.yq.sdk.user.inter.YQLoginListener;

import java.util.Map;

/**
 * Description：该类通过网络请求实现用户登录逻辑
 */

public class NetworkUtil {

    /**
     * 向微信服务器发送网络请求获取access_token或者获取用户信息 wx_oauth2
     */
    public static void sendWXAPI(final Handler handler, final String url, final int msgTag) {
        // The body reaches the handler under the key "result" in the message data. On failure only
        // a log line is written, so the handler gets no message.
        YQHttpManager.getInstance().get(url, null, "wx_oauth2", new YQHttpListener() {
            @Override
            public void succeed(final String response) {
                Message msg = Message.obtain();
                msg.what = msgTag;
                Bundle data = new Bundle();
                data.putString("result", response);
                msg.setData(data);
                handler.sendMessage(msg);
            }

            @Override
            public void fail(String message) {
                LogUtils.e(message);
            }
        });
    }


    /**
     * 请求服务器端注册/登陆用户 register
     *
     * @param wxUserInfoBean  微信用户信息
     * @param yqLoginListener 最终登录回调
     */
    public static void registerOrLogin(@NonNull final WXUserInfoBean wxUserInfoBean, @NonNull final YQLoginListener yqLoginListener) {
        // The dialog needs an activity: the top activity is preferred, falling back to the one
        // held by YQUserCenter.
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) {
            activity = YQUserCenter.getInstance().getActivity();
        }

        final CommonAlertDialog dialog = new CommonAlertDialog(activity, 1);
        dialog.setTitleText("登录中...").show();

        String url = UrlManager.getBaseUrl() + "User/fastReg";

        // commonData is always given YQUserCenter's activity, not the one chosen above.
        Map<String, String> datas = EnvelopedDataUtil.commonData(YQUserCenter.getInstance().getActivity());
        datas.put("keywordId", YQConstant.initParams.getAdCId());
        datas.put("isOwn", "2");
        // Whole seconds since the epoch: 12345678 ms becomes "12345".
        datas.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        datas.put("otherName", wxUserInfoBean.getOpenid());
        datas.put("otherType", "1");
        datas.put("otherUser", wxUserInfoBean.getNickname());
        datas.put("otherImg", wxUserInfoBean.getHeadimgurl());

        // The map returned by signMapData replaces datas and is the one that gets posted.
        datas = SDKDataUtils.signMapData(datas);

        YQHttpManager.getInstance().post(url, datas, "register", new YQHttpListener() {
            @Override
            public void succeed(final String response) {
                LogUtils.w(url, response);
                // Success and failure both wait 100 ms and then run on the UI thread, where the
                // dialog is dismissed before the listener is called.
                AppUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismissWithAnimation();
                        if (response == null) {
                            yqLoginListener.loginListener(YQCode.FAIL, null);
                            return;
                        }
                        Gson gson = new Gson();
                        BaseResponseBean<YQLoginBean> baseResponseBean = gson.fromJson(
                                response, new TypeToken<BaseResponseBean<YQLoginBean>>() {
                                }.getType());
                        // Code 0 saves the user info and reports SUCCEED; code 4 calls relogin
                        // without calling the listener; any other code or an unparsable body
                        // reports FAIL.
                        if (baseResponseBean == null) {
                            yqLoginListener.loginListener(YQCode.FAIL, null);
                        } else if (baseResponseBean.getCode() == 0) {
                            YQUserCenter.getInstance().saveWXUserInfo();
                            YQLoginBean yqLoginBean = baseResponseBean.getData();
                            // The login bean's extension carries the WeChat user info as JSON,
                            // serialized from YQUserCenter after it was saved.
                            String userInfoJson = gson.toJson(YQUserCenter.getInstance().getWXUserInfoBean());
                            yqLoginBean.setExtension(userInfoJson);
                            yqLoginListener.loginListener(YQCode.SUCCEED, yqLoginBean);
                        } else if (baseResponseBean.getCode() == 4) {
                            YQUserCenter.getInstance().relogin();
                        } else {
                            yqLoginListener.loginListener(YQCode.FAIL, null);
                        }
                    }
                }, 100);
            }

            @Override
            public void fail(String message) {
                LogUtils.w(message);
                AppUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismissWithAnimation();
                        yqLoginListener.loginListener(YQCode.FAIL, null);
                    }
                }, 100);

            }
        });
    }

    /**
     * 刷新微信token
     */
    public static void refreshToken(@NonNull WXTokenBean wxTokenBean, @NonNull final YQHttpListener yqHttpListener) {

        String appId = WXAPIManager.getInstance().getWXAppId();

        String url = String.format(
                "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s",
                appId, wxTokenBean.getRefresh_token());

        YQHttpManager.getInstance().get(url, null, "refresh_token", new YQHttpListener() {
            @Override
            public void succeed(String result) {
                // An empty reply fails straight away, before any parsing.
                if (TextUtils.isEmpty(result)) {
                    yqHttpListener.fail("返回信息为空，需要重新授权");
                    return;
                }
                Gson gson = new Gson();
                WXTokenBean refreshedToken = gson.fromJson(result, WXTokenBean.class);
                // A nonzero errcode counts as failure. On success the caller gets the raw JSON
                // string, not the parsed bean.
                if (refreshedToken.getErrcode() != 0) {
                    yqHttpListener.fail("刷新access token 失败，需要重新授权");
                } else {
                    yqHttpListener.succeed(result);
                }
            }

            @Override
            public void fail(String message) {
                // Transport failures map to the same message as errcode failures, so the caller
                // can't tell the two apart.
                LogUtils.e(message);
                yqHttpListener.fail("刷新access token 失败，需要重新授权");
            }
        });
    }
}
