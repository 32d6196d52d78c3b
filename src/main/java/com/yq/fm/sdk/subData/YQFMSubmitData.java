/*
 * Sends one game-role event to the submit URL. submitData collects the role fields, the app and
 * channel ids and the current uToken into a map. It then picks an action name from the data type,
 * adds a timestamp in seconds and the shared SDK version params, sorts the map by key, signs it
 * and posts it on AsyncTask's pool. The reply is passed to the main thread, where
 * parseSubmitResult only logs it, and no caller learns the outcome.
 */
package com.yq.fm.sdk.subData;

import android.os.AsyncTask;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.bean.UToken;
import com.yq.fm.sdk.bean.UserExtraData;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.utils.DevelopInfoUtils;
import com.yq.fm.sdk.utils.HttpParamsUtils;
import com.yq.fm.sdk.utils.JsonUtils;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.ReqResult;
import com.yq.fm.sdk.utils.RequestParams;
import com.yq.fm.sdk.utils.RequestTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 角色数据上报
 */
public class YQFMSubmitData {

    /**
     * Any exception while building the request, for example from a null userExtraData, is printed,
     * and the event is dropped.
     */
    public static void submitData(UserExtraData userExtraData) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("appId", DevelopInfoUtils.getInstance().getAppID() + "");
            params.put("channelId", DevelopInfoUtils.getInstance().getCurrChannel() + "");
            params.put("roleID", userExtraData.getRoleID());
            params.put("roleName", userExtraData.getRoleName());
            params.put("roleLevel", userExtraData.getRoleLevel());
            params.put("serverID", userExtraData.getServerID() + "");
            params.put("serverName", userExtraData.getServerName());
            params.put("createTime", String.valueOf(userExtraData.getCreateTime()));
            params.put("vipLevel", userExtraData.getVipLv() + "");
            UToken uToken = YQFMSDK.getInstance().getUToken();
            // A missing uToken is sent as an empty string rather than leaving the key out.
            params.put("uToken", uToken != null ? uToken.getuToken() : "");

            String action;
            // 2 对应 createRole 创建玩家（游戏内）
            // 3 对应 roleLogin  玩家登录（游戏内）
            // 4 对应 roleUp     玩家升级（游戏内）
            // 5 对应 logout     退出登录（游戏外）
            // 6 对应 vipUp      玩家VIP等级提升
            // 其他 对应 roleLogin
            switch (userExtraData.getDataType()) {
                case 2:
                    action = "createRole";
                    break;
                case 3:
                    action = "roleLogin";
                    break;
                case 4:
                    action = "roleUp";
                    break;
                case 5:
                    action = "logout";
                    break;
                case 6:
                    action = "vipUp";
                    break;
                default:
                    action = "roleLogin";

            }
            params.put("action", action);

            params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            //增加统一的参数
            HttpParamsUtils.getSDKVersionParms(params);
            // The sorted map replaces params. The sign is computed from it and added last, so the
            // sign is not part of its own input.
            params = JsonUtils.sortMapByKey(params);
            String sign = JsonUtils.reqDataMD5(params);
            params.put("sign", sign);
            LogUtils.d("request params is :" + params.keySet(), "url:" + YQFMSDK.getInstance().getURL(YQFMConstants.KEY_SUBMIT_URL));
            RequestParams requestParams = new RequestParams(params, YQFMSDK.getInstance().getURL(YQFMConstants.KEY_SUBMIT_URL));

            RequestTask requestTask = new RequestTask(new ReqResult() {
                @Override
                public void requestResult(final String result) {
                    // Parsing and logging of the reply are moved onto the main thread.
                    YQFMSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            parseSubmitResult(result);

                        }
                    });

                }
            });
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parseSubmitResult(String submitResult) {
        LogUtils.d("submit result", submitResult);
        // A null reply, for example from a failed request, is logged and nothing more.
        if (submitResult != null) {
            try {
                JSONObject jsonObj = new JSONObject(submitResult);
                // If code is missing or not a number, getInt throws. The exception is caught below
                // and only printed.
                int code = jsonObj.getInt("code");
                if (code != 0) {
                    LogUtils.e("submitExtraData", "yqfm".toUpperCase() + "SDk SubmitExtraData is fail ！" + code);
                } else {
                    String dataText = jsonObj.getString("data");
                    // data is first read as a string. Only when it contains both braces is it
                    // parsed as an object and logged, so a plain-text data value logs nothing.
                    if (dataText.contains("{") && dataText.contains("}")) {
                        JSONObject jsonData = jsonObj.getJSONObject("data");
                        LogUtils.e("submitExtraData", "yqfm".toUpperCase() + "SDk SubmitExtraData is success ！" + jsonData.toString());

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
