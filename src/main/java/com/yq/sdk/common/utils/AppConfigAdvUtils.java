/*
 * Sends two reports to the backend: an enter-app event whose outcome is only logged, and a request
 * for feature switches whose answer is cached in SharedPreferences. Both build their signed
 * parameter map with EnvelopedDataUtil.appConfigData, which puts the method name in the map. Both
 * post through YQHttpManager, so their callbacks run on a worker thread after the method has
 * returned.
 */
package com.yq.sdk.common.utils;

import android.content.Context;
import android.util.Log;

import com.yq.sdk.common.interfaces.YQHttpListener;
import com.yq.sdk.common.manager.UrlManager;
import com.yq.sdk.common.manager.YQHttpManager;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigAdvUtils {

    /**
     * 上报进入游戏接口
     * @param context
     */
    public static void addLoadEnterApp(final Context context) throws IOException {
        // appConfigData reads YQConstant.initParams directly, so the SDK must be initialized
        // before this call.
        Map<String, String> data = EnvelopedDataUtil.appConfigData(context,"enterApp");
        LogUtils.d("addLoadEnterApp",UrlManager.getEnterAppUrl(),data);
        // The request tag is the same string as the method name placed in the map.
        YQHttpManager.getInstance().post(UrlManager.getEnterAppUrl(), data,"enterApp", new YQHttpListener() {
            @Override
            public void succeed(String response) {
                // Success only means a body came back; the response content is logged, not
                // inspected.
                Log.i("yq sdk ==>", "addLoadEnterApp ---> 上报成功\n" + response);
            }

            @Override
            public void fail(String errorMsg) {
                Log.i("yq sdk ==>", "addLoadEnterApp ---> 上报失败，\n" + errorMsg);
            }
        });
    }

    /**
     * 获取功能开关
     * @param context
     */
    public static void getFunctionSwitch(final Context context) throws IOException {
        Map<String, String> data = EnvelopedDataUtil.appConfigData(context,"enterGameSwitch");
        LogUtils.d("getFunctionSwitchUrl",UrlManager.getFunctionSwitchUrl(),data);
        YQHttpManager.getInstance().post(UrlManager.getFunctionSwitchUrl(), data,"enterGameSwitch", new YQHttpListener() {
            @Override
            public void succeed(String response) {
                LogUtils.i("getFunctionSwitchUrl ",response);
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // getInt throws when "code" is missing or not numeric, and the catch below
                    // absorbs that with nothing stored.
                    int errCode = responseJson.getInt("code");
                    // Any non-zero code leaves the previously stored switch values in place.
                    if(errCode == 0){
                        JSONObject data = responseJson.getJSONObject("data");
                        LogUtils.i("switch:" + data);
                        //获取开关状态值;0不显示；1显示
                        String sw_confirm = data.getString("confirm");//实名认证
                        String sw_customer = data.getString("customer");//客服
                        String sw_community = data.getString("community");//社群
                        String sw_close = data.getString("close");//切换账号
                        String sw_quickGame = data.getString("quickGame");//快速游戏
                        String sw_loginRealName = data.getString("loginRealName");//未实名认证提示

                        //存入sp
                        SPUtils.setString(context,"game_switch","sw_confirm",sw_confirm);
                        SPUtils.setString(context,"game_switch","sw_customer",sw_customer);
                        SPUtils.setString(context,"game_switch","sw_community",sw_community);
                        SPUtils.setString(context,"game_switch","sw_close",sw_close);
                        SPUtils.setString(context,"game_switch","sw_quickGame",sw_quickGame);
                        SPUtils.setString(context,"game_switch","sw_loginRealName",sw_loginRealName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void fail(String errorMsg) {
                // A failed request only logs; no default switch values are written.
                LogUtils.e("getFunctionSwitch","请求数据失败"+errorMsg);
            }
        });
    }


}
