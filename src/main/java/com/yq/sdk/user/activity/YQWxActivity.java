/*
 * Receives WeChat OpenSDK callbacks through handleIntent and turns a successful authorization into
 * a login. A successful auth response yields a code, which is placed with the app id and secret
 * into the OAuth access-token URL and sent through NetworkUtil, tagged 0X54B3. The static handler
 * parses the token reply, stores it in YQUserCenter and requests user info. Its 0X54B4 case parses
 * a user-info reply, stores it and calls NetworkUtil.registerOrLogin. A failure at any step
 * reports YQCode.FAIL with a null bean to the login listener. The activity finishes right after
 * the request is dispatched, so the rest of the flow runs only in the handler.
 */
package com.yq.sdk.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.yq.sdk.common.constant.YQCode;
import com.yq.sdk.common.utils.LogUtils;
import com.yq.sdk.user.WXAPIManager;
import com.yq.sdk.user.YQUserCenter;
import com.yq.sdk.user.bean.WXTokenBean;
import com.yq.sdk.user.bean.WXUserInfoBean;
import com.yq.sdk.user.utils.NetworkUtil;

import java.lang.ref.WeakReference;

public class YQWxActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Compared with BaseResp.getType(); this is the only response type that gets handled.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;

    private IWXAPI mWXAPI;

    /**
     * Given to the network calls so that their replies come back as messages on the thread that
     * created it.
     */
    private MyHandler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示程序的标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The handler must exist before handleIntent, because onResp may fire during that call and
        // passes the handler on.
        handler = new MyHandler(this);
        mWXAPI = WXAPIManager.getInstance().getWXAPI();
        // handleIntent parses the intent WeChat delivered and calls onReq or onResp on this
        // activity.
        mWXAPI.handleIntent(getIntent(), this);
        LogUtils.w(getClass().getName() + " ==> oncreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        mWXAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.w(baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        logResp(baseResp);
        // Any error code, including a user cancel or a denial, reports FAIL with a null bean and
        // closes without a network call.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {//操作出错或取消
            //登陆失败
            YQUserCenter.getInstance().getYQLoginListener().loginListener(YQCode.FAIL, null);
            finish();
        } else {
            // Response types other than login fall through to finish with no listener callback.
            switch (baseResp.getType()) {
                case RETURN_MSG_TYPE_LOGIN://登录回调
                    SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                    String code = authResp.code;
                    LogUtils.w(authResp);
                    LogUtils.w("openId:" + authResp.openId);
                    String wechatAppId = WXAPIManager.getInstance().getWXAppId();
                    String wechatAppSecret = WXAPIManager.getInstance().getWXAppSecret();
                    // The three %s slots take the app id, the app secret and the one-time auth
                    // code, in that order, plus a fixed authorization_code grant type.
                    String getAccessTokenUrl = String.format(
                            "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                            wechatAppId, wechatAppSecret, code);//获取calltoken
                    // 0X54B3 returns as msg.what, which is how the handler knows this reply is the
                    // token response.
                    NetworkUtil.sendWXAPI(handler, getAccessTokenUrl, 0X54B3);//请求得到token
                    break;
            }
            // The activity closes at once; the token and user-info results arrive later only
            // through the handler.
            finish();
        }
    }

    /**
     * Maps the error code to a label for the log; onResp ignores the returned string.
     */
    private String logResp(BaseResp baseResp) {
        String result;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "发送成功";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "发送被拒绝";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "发送取消";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = "不支持错误";
                break;
            default:
                result = "发送返回";
                break;
        }
        LogUtils.w(baseResp, result);
        return result;
    }

    @Override
    protected void onDestroy() {
        LogUtils.w(getClass().getName() + " ==> onDestroy");
        super.onDestroy();
    }

    /**
     * Static, and holding the activity only weakly, so that pending messages do not keep the
     * finished activity alive.
     */
    private static class MyHandler extends Handler {//静态内部类，防止内存泄漏

        private final WeakReference<YQWxActivity> wxEntryActivityWeakReference;

        public MyHandler(YQWxActivity wxEntryActivity) {
            wxEntryActivityWeakReference = new WeakReference<>(wxEntryActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            Gson gson = new Gson();
            Bundle bundle;
            switch (msg.what) {
                // The bundle's "result" string holds the JSON response, and an errcode of 0 counts
                // as success.
                case 0X54B3://得到token
                    bundle = msg.getData();
                    WXTokenBean bean = gson.fromJson(bundle.getString("result"), WXTokenBean.class);
                    if (bean.getErrcode() == 0) {
                        // Stamps the local receipt time onto the token before it is stored.
                        bean.setTime(System.currentTimeMillis());
                        YQUserCenter.getInstance().setWXTokenBean(bean);//持有微信token

                        // This handler is passed on to the user-info request.
                        WXAPIManager.getInstance().getUserInfo(this, bean);//直接获取用户信息
                    } else {
                        YQUserCenter.getInstance().getYQLoginListener().loginListener(YQCode.FAIL, null);//获取微信回调失败
                    }

                    break;

                case 0X54B4:
                    bundle = msg.getData();
                    LogUtils.w("用户信息",bundle.getString("result"));
                    WXUserInfoBean wxUserInfoBean = gson.fromJson(bundle.getString("result"), WXUserInfoBean.class);
                    // On success the login listener goes to registerOrLogin, so the final result
                    // is reported from there.
                    if (wxUserInfoBean.getErrcode() == 0) {
                        YQUserCenter.getInstance().setWXUserInfoBean(wxUserInfoBean);//持有微信bean
                        NetworkUtil.registerOrLogin(wxUserInfoBean,YQUserCenter.getInstance().getYQLoginListener());

                    } else {
                        YQUserCenter.getInstance().getYQLoginListener().loginListener(YQCode.FAIL, null);//微信登陆失败
                    }
                    break;
            }
        }
    }


}
