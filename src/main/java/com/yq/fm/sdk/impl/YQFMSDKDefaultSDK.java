/*
 * Runs the SDK's default channel: it launches HWGameActivity for login and payment, and sends
 * signed HTTP requests for logout, exit, role data and interface checks. One shared instance keeps
 * the host activity, the logged-in openId and the last PayParams. getLoginResult must set openId
 * before logout, submitExtraData and pay go ahead. pay must also run before the page's pay request
 * so that insertPayKey can read payParams. Each request goes through authRequest, which adds app
 * keys, signs the sorted parameters, posts them and passes the parsed reply to a RequestCallBack
 * on the main thread.
 */
package com.yq.fm.sdk.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.bean.InitResult;
import com.yq.fm.sdk.bean.PayParams;
import com.yq.fm.sdk.bean.PayResult;
import com.yq.fm.sdk.bean.UserExtraData;
import com.yq.fm.sdk.constant.YQFMCode;
import com.yq.fm.sdk.helper.AlertDialogHelper;
import com.yq.fm.sdk.utils.DevelopInfoUtils;
import com.yq.fm.sdk.utils.HttpParamsUtils;
import com.yq.fm.sdk.utils.JsonUtils;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.ReqResult;
import com.yq.fm.sdk.utils.RequestParams;
import com.yq.fm.sdk.utils.RequestTask;
import com.yq.fm.sdk.view.CommonDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YQFMSDKDefaultSDK {

    /**
     * Host activity set by initSDK and used for toasts, dialogs and starting HWGameActivity, so
     * initSDK must run before any other call.
     */
    private Activity activity;
    private static YQFMSDKDefaultSDK instance;
    /**
     * Set by pay and read later by insertPayKey and getPayResult when the page reports back.
     */
    private PayParams payParams;
    /**
     * Logged-in user id set by getLoginResult; null means not logged in, and a successful logout
     * clears it.
     */
    private String openId;

    /**
     * Only decides whether httpPost adds payment keys; any method other than pay counts as a login
     * request.
     */
    enum RequestType{
        LOGINREQUEST,
        PAYREQUEST
    }

    public static YQFMSDKDefaultSDK getInstance(){
        // Created on the first call and reused after that.
        return instance == null ? (instance = new YQFMSDKDefaultSDK()) : instance;
    }

    public void initSDK(Activity context){
        this.activity = context;
        // Init is reported to the SDK right away, with no network call.
        YQFMSDK.getInstance().onInitResult(new InitResult(false));
    }

    @SuppressLint("ShowToast")
    public void login() {
        if (YQFMSDK.getInstance().getURL("loginURL") == null){
            Toast.makeText(activity,"找不到相关的地址",Toast.LENGTH_SHORT).show();
            return;
        }

        LogUtils.d("loginURL",YQFMSDK.getInstance().getURL("loginURL"));
        Intent intent = new Intent(activity,HWGameActivity.class);
        intent.putExtra("url",YQFMSDK.getInstance().getURL("loginURL"));
        // Request code 121; HWGameActivity sets RESULT_OK on success and reports a login failure
        // if the user backs out.
        activity.startActivityForResult(intent,121);

    }

    public void logout() {
        if (openId == null){
            Toast.makeText(activity,"请先登录",Toast.LENGTH_SHORT).show();
            return;
        }
        CommonDialog commonDialog = new CommonDialog(activity)
                .setTitleText("切换账号")
                .setContentText("需要切换么？")
                .setCancelText("取消")
                .setCancelClickListener(new CommonDialog.OnMessageTipClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismissWithAnimation();
                    }
                })
                .setConfirmText("确定")
                .setConfirmClickListener(new CommonDialog.OnMessageTipClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismissWithAnimation();
                        // On confirm, sends method=logout with the openId. Only errorCode 0 clears
                        // openId and notifies the game; any other result leaves the user logged
                        // in.
                        Map<String, String> data = new HashMap<>();
                        data.put("method", "logout");
                        data.put("openId", openId);
                        authRequest(data, new RequestCallBack() {
                            @Override
                            public void onResult(int errorCode, JSONObject jsonObject) {
                                super.onResult(errorCode, jsonObject);
                                LogUtils.d("YQFMSDKDefaultSDK", "Logout interface");
                                if (errorCode == 0) {
                                    openId = null;
                                    YQFMSDK.getInstance().onResult(YQFMCode.CODE_LOGOUT_SUCCESS, "CODE_LOGOUT_SUCCESS!");
                                    YQFMSDK.getInstance().onLogout();
                                }
                            }
                        });
                    }
                });
        commonDialog.setCancelable(true);
        commonDialog.show();

    }

    /**
     * 上传角色数据
     * @param data 角色数据，不能为空
     */
    public boolean submitExtraData(UserExtraData data) {
        // Returns false without sending when not logged in, when data is null or when no map is
        // built; true only means the request was started, not that the server accepted it.
        if (TextUtils.isEmpty(openId)){
            Toast.makeText(activity,"请先登录",Toast.LENGTH_SHORT).show();
            return false;
        }

        if (data == null){
            return false;
        }
        Map<String, String> map = setUserData(data);
        if (map == null){
            return false;
        }
        // The reply is only logged, whatever its code.
        authRequest(map, new RequestCallBack() {
            @Override
            public void onResult(int errorCode, JSONObject jsonObject) {
                LogUtils.d("YQFMSDKDefaultSDK", "Submit data Success!");

            }
        });
        return true;
    }

    public void exit() {
        AlertDialogHelper.exitDialog("提示(SDK)", new CommonDialog.OnMessageTipClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                dialog.dismissWithAnimation();
                Map<String, String> data = new HashMap<String, String>();
                data.put("method", "exit");
                data.put("openId", openId);
                // Exit success is reported to the game for any errorCode, including a failed or
                // unreadable reply.
                authRequest(data, new RequestCallBack() {
                    @Override
                    public void onResult(int errorCode, JSONObject result) {
                        super.onResult(errorCode, result);
                        LogUtils.d("exit result", "errorCode:" + errorCode, "result:" + result);
                        YQFMSDK.getInstance().onResult(YQFMCode.CODE_EXIT_SUCCESS, "CODE_EXIT_SUCCESS!");
                        YQFMSDK.getInstance().onExitResult();
                    }
                });
            }
        });

    }

    public void pay(PayParams params) {
        // A missing login or missing params only shows a toast; nothing is reported back to the
        // game.
        if (openId == null){
            Toast.makeText(activity,"还没登陆，请先登陆",Toast.LENGTH_SHORT).show();
        }
        else if (params == null){
            Toast.makeText(activity,"支付数据为空，请检查数据",Toast.LENGTH_SHORT).show();
        }
        else {
            // Saved so that the page's later pay request and the final result refer to the same
            // order.
            payParams = params;
            Intent intent = new Intent(activity,HWGameActivity.class);
            intent.putExtra("url", YQFMSDK.getInstance().getURL("payURL"));
            // the price is in fen; the page shows yuan
            String price = BigDecimal.valueOf(params.getPrice() * params.getBuyNum(), 2).stripTrailingZeros().toPlainString();
            intent.putExtra("price",price);
            intent.putExtra("subject",params.getProductDesc());
            intent.putExtra("account",params.getRoleName());
            activity.startActivity(intent);
        }
    }

    /**
     * web端请求登录支付
     */
    public void request(String data, RequestCallBack cb){
        // A null or non-JSON payload returns without calling cb, so the page never gets a reply.
        // If parsing throws, the exception is logged and the map is posted as it stands.
        if (data == null || !JsonUtils.isJson(data)){
            return;
        }
        Map<String, String> map = new HashMap<>();
        try {
            JsonUtils.jsonObjectInsertToMap(map,new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpPost(map,cb);
    }

    public void httpPost(Map<String, String> map, final RequestCallBack cb){

        // Reads the method key from the map; only "pay" is treated as payment, and every other
        // value is treated as login.
        RequestType type = map.get("method").equals("pay") ? RequestType.PAYREQUEST : RequestType.LOGINREQUEST;

        if (type == RequestType.PAYREQUEST){
            // Adds order, openId and amount from the saved payParams, overwriting any keys of the
            // same name sent by the page.
            insertPayKey(map);
            LogUtils.d("虚拟渠道支付",map.toString());
        }

        authRequest(map, new RequestCallBack() {
            @Override
            public void onResult(int errorCode, JSONObject result) {
                super.onResult(errorCode, result);
                // Failures go no further: cb only hears about errorCode 0.
                if (errorCode == 0 && cb != null){
                    cb.onResult(errorCode, result);
                }
            }
        });
    }

    private void authRequest(Map<String, String> map, RequestCallBack cb){
        if(map == null){
            return;
        }
        // appId, time and SDK version are added before sorting so that the signature covers them.
        insertGameKey(map);
        Map<String, String> reqData = JsonUtils.sortMapByKey(map);
        String signStr = JsonUtils.reqDataMD5(reqData);
        // sign is added after hashing, so it is not part of its own input.
        reqData.put("sign",signStr);
        String fullUrl = getFullUrl(reqData.get("method"));
        LogUtils.d("url:"+fullUrl,"params:"+reqData);

        final RequestParams params = new RequestParams(reqData,fullUrl);
        RequestTask requestTask = new RequestTask(new ReqResult() {
            @Override
            public void requestResult(final String result) {
                LogUtils.w("result:"+result);
                // The raw response is moved to the main thread before parsing, so every callback
                // may touch the UI.
                YQFMSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        parseAuthResult(result, cb);
                    }
                });
            }
        });
        requestTask.execute(new RequestParams[]{params});
    }

    private String getFullUrl(String method){
        // Starts from visualURL, and each known method adds its own path, e.g. exit gives
        // visualURL + "/Index/exitout". An empty or unknown method posts to the base URL
        // unchanged.
        String fullUrl = YQFMSDK.getInstance().getURL("visualURL");
        if (TextUtils.isEmpty(method)){
            return fullUrl;
        }
        if ("login".equals(method)){
            fullUrl += "/Index/login";
        }
        if ("pay".equals(method)){
            fullUrl += "/Index/pay";
        }
        if ("logout".equals(method)){
            fullUrl += "/Index/logout";
        }
        if ("exit".equals(method)){
            fullUrl += "/Index/exitout";
        }
        if ("submit".equals(method)){
            fullUrl += "/Index/submit";
        }
        if ("verify".equals(method)){
            fullUrl += "/Index/verify";
        }
        if ("checkInterface".equals(method)){
            fullUrl += "/Index/checkInterface";
        }
        return fullUrl;
    }

    public void parseAuthResult(String result, RequestCallBack cb){
        // A null response returns without calling cb, so the caller gets no result at all.
        if (result == null){
            return;
        }
        JSONObject jsonObject = JsonUtils.resultMessage(result);
        // Code 0 with the parsed object when JsonUtils.resultMessage accepts the reply, otherwise
        // code 1 with null.
        if (jsonObject != null && cb != null){
            cb.onResult(0,jsonObject);
        }
        else {
            cb.onResult(1,null);
        }
    }

    public void showErrorMsg(int errorCode, JSONObject result){
        // Builds "errorCode:N, errorMessage:msg"; if result is null or has no msg, the exception
        // is ignored and the message reads "null".
        StringBuilder errMsg = new StringBuilder();
        errMsg.append("errorCode:"+errorCode);

        String msg = null;
        try {
            msg = result.getString("msg");
        }
        catch (Exception e){}
        errMsg.append(", errorMessage:");
        errMsg.append(msg);
        Toast.makeText(activity,errMsg.toString(),Toast.LENGTH_SHORT).show();
    }

    private Map<String, String> setUserData(UserExtraData data){
        // Maps role data to a submit request; accounts carries the current openId, and numeric
        // fields are turned into strings.
        if (data == null){
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "submit");
        map.put("accounts", openId);
        map.put("roleName", data.getRoleName());
        map.put("roleLevel", data.getRoleLevel());
        map.put("serverID", String.valueOf(data.getServerID()));
        map.put("vipLv", String.valueOf(data.getVipLv()));
        map.put("moneyNum", String.valueOf(data.getMoneyNum()));
        map.put("createTime", String.valueOf(data.getCreateTime()));
        String dataType = String.valueOf(data.getDataType());
        // An empty dataType only triggers a toast; the value is still sent.
        if(TextUtils.isEmpty(dataType)){
            Toast.makeText(activity, "dateType呢", Toast.LENGTH_SHORT).show();
        }
        map.put("dataType", dataType);

        LogUtils.d("YQFMSDKDefaultSDK", "上传角色数据----" + map.toString());
        return map;
    }

    public void getLoginResult(JSONObject data){
        try{
            LogUtils.d("login information:" + data.toString());
            // A missing openId throws here, and the outer catch then reports login failure instead
            // of success.
            openId = data.getString("openId");
            String loginResult = "openId=" + openId;
            YQFMSDK.getInstance().onResult(YQFMCode.CODE_LOGIN_SUCCESS,"SDK LOGIN SUCCESS!");
            YQFMSDK.getInstance().onLoginResult(loginResult);
            Map<String,String> map = new HashMap<>();
            try{
                // InterfaceStatus holds a JSON string mapping interface names to status; e.g.
                // {"pay":"0","exit":"1"} puts only pay in the dialog. A parse failure here is only
                // logged, and the login still counts as successful.
                JsonUtils.jsonObjectInsertToMap(map,new JSONObject(data.getString("InterfaceStatus")));
                StringBuilder errStr = new StringBuilder();
                for(String key : map.keySet()){
                    if (map.get(key).equals("0")){
                        errStr.append(key+"、");
                    }
                }
                if (errStr.length() != 0){
                    errStr.append("这几个接口还没接入！");
                    TextView textView = new TextView(activity);
                    textView.setText(errStr);
                    new AlertDialog.Builder(activity).setTitle("信息")
                            .setView(textView)
                            .setPositiveButton("确定",null)
                            .create()
                            .show();
                }

            }catch(JSONException e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
            YQFMSDK.getInstance().onResult(YQFMCode.CODE_LOGIN_FAIL, "SDK LOGIN FAIL!");
        }
    }

    public void getPayResult(JSONObject data){
        // A null reply means the page closed without a successful pay request, and it is reported
        // as a pay failure.
        if (data == null){
            YQFMSDK.getInstance().onResult(YQFMCode.CODE_PAY_FAIL,"pay fail !");
        }
        else {
            try{
                // The result is built from the saved payParams, not from data; the order id comes
                // back as the extension.
                PayResult payResult = new PayResult();
                payResult.setProductID(payParams.getProductId());
                payResult.setProductName(payParams.getProductName());//商品名称
                payResult.setExtension(payParams.getOrderID());//透传参数
                YQFMSDK.getInstance().onResult(YQFMCode.CODE_PAY_SUCCESS, "SDK PAY SUCCESS！");
                YQFMSDK.getInstance().onPayResult(payResult);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public void insertGameKey(Map<String,String> map){
        map.put("appId", DevelopInfoUtils.getInstance().getAppID()+"");
        // time is in whole seconds since the epoch.
        map.put("time",String.valueOf(System.currentTimeMillis()/1000L));
        HttpParamsUtils.getSDKVersionParms(map);
    }

    public void insertPayKey(Map<String,String> map){
        map.put("cpOrderId",payParams.getOrderID());
        map.put("openId", openId);
        // amount stays in fen, e.g. 600 × 2 gives "1200", unlike the yuan string shown on the
        // page.
        map.put("amount",""+payParams.getPrice()*payParams.getBuyNum());
        // The order id is sent both as cpOrderId and as extension.
        map.put("extension",payParams.getOrderID());
    }

    public void checkAllApi(Map<String,String> map){
        // Overwrites any method already in the map; the reply is ignored.
        map.put("method","checkInterface");
        authRequest(map, new RequestCallBack() {
            @Override
            public void onResult(int errorCode, JSONObject jsonObject) {
                super.onResult(errorCode, jsonObject);
            }
        });
    }

}
