/*
 * Shows a login or payment form dialog, posts the entered fields to a given URL on a background
 * thread, and handles the JSON reply back on the thread that opened the form. verify and payVerify
 * each build a Handler that parses the reply and fires YQFMSDK callbacks, then hand it to
 * showView, which builds the dialog and starts the request. The dialog whose button was clicked is
 * kept in the static dialogs field so the Handler can close it later. The static isLogin flag
 * links the two flows: a successful login sets it, and showView refuses to send a payment until it
 * is set. setDialog uses reflection on the dialog's mShowing field to keep it open after a button
 * click or to let it close.
 */
package com.yq.fm.sdk.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.bean.PayParams;
import com.yq.fm.sdk.bean.PayResult;
import com.yq.fm.sdk.constant.YQFMCode;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyUtils {
	/**
	 * Set to true only by a login reply with code 0; nothing here sets it back to false. showView
	 * reads it to block payment requests.
	 */
	public static Boolean isLogin = false;
    /**
     * showView checks only for VERIFY_LOGIN, so any other type value gets the payment form.
     */
    public static int VERIFY_LOGIN = 1;
    public static int VERIFY_PAY = 2;
    /**
     * Holds the dialog whose positive button was last clicked, so the response handler can later
     * release it with setDialog(dialogs, true) and close it on success.
     */
    public static DialogInterface dialogs;

    public static void verify(final String url, final int type){
        // A Handler made with no Looper argument binds to the calling thread's Looper, so verify
        // must be called on a thread that has one, such as the main thread. The worker thread in
        // showView delivers the reply to it.
        Handler handler = new Handler(){
            public void dispatchMessage(Message msg) {
                // The raw reply body from HttpUtils.httpPost. A null reply skips all handling, so
                // no callback fires and the dialog is left as it is.
                String result = (String) msg.obj;
                try {
                    if (result != null) {
                        JSONObject json = new JSONObject(result);
                        // Only code 0 releases and closes the dialog; on any other code it remains
                        // open so the user can retry.
                        if (json.getInt("code") ==0) {
                            setDialog(dialogs,true);
                            dialogs.dismiss();
                            if(type == VERIFY_LOGIN){
                            	isLogin = true;
                            	// A missing "data", "uid" or "name" key throws JSONException here,
                            	// after the dialog has closed and isLogin is already true, so
                            	// onLoginResult is not called.
                            	String uid = json.getJSONObject("data").getString("uid");
                                String name = null;
                                try {
                                    name = new String(json.getJSONObject("data").getString("name").getBytes(), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // onResult runs first, then onLoginResult gets the whole raw reply
                                // string, not only uid and name.
                                YQFMSDK.getInstance().onResult(YQFMCode.CODE_LOGIN_SUCCESS,"yqfm".toUpperCase()+"SDK login success");
                                LogUtils.w("登录成功：" + "uid=" + uid+",name=" + name);
                                YQFMSDK.getInstance().onLoginResult(result);
                            }
                        }else {
                        	// Runs for any non-zero code. The dialog stays open so the user can
                        	// edit the fields and press the button again.
                        	YQFMSDK.getInstance().onResult(YQFMCode.CODE_LOGIN_FAIL,"yqfm".toUpperCase()+"SDK login fail");
                        	Toast.makeText(YQFMSDK.getInstance().getContext(),(type == VERIFY_LOGIN?"登录失败":"支付失败"),Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        showView(type,handler,url);
    }

    /**
     * Same flow as verify, but on success it builds a PayResult. data must be non-null when the
     * reply code is 0, because its productId and extension are copied into the result.
     */
    public static void payVerify(final String url, final int type,final PayParams data){
        Handler handler = new Handler(){
            public void dispatchMessage(Message msg) {
                String result = (String) msg.obj;
                try {
                    if (result != null) {
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("code") ==0) {
                        	setDialog(dialogs,true);
                        	dialogs.dismiss();
                            if(type == VERIFY_PAY){
                                String orderId = json.getJSONObject("data").getString("orderId");
                                String productName = null;
                                try {
                                    productName = new String(json.getJSONObject("data").getString("productName").getBytes(), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // Passes the literal codes 10 here and 11 on failure, not YQFMCode
                                // constants.
                                YQFMSDK.getInstance().onResult(10,"yqfm".toUpperCase()+"SDK pay success");
                                String payAccount = json.getJSONObject("data").getString("payAccount");
                                String money = json.getJSONObject("data").getString("money");
                                Toast.makeText(YQFMSDK.getInstance().getContext(),"支付成功update：" + "orderId=" + orderId+"  productName=" +productName+"  payAccount=" +payAccount+"  money=" +money,1).show();
                                // Mixes request-side values (product id and extension from data)
                                // with the product name from the server reply.
                                PayResult pr=new PayResult();
                                pr.setProductID(data.getProductId());
                                pr.setProductName(productName);
                                pr.setExtension(data.getExtension());
                                YQFMSDK.getInstance().onPayResult(pr);
                            }
                        }else {
                            YQFMSDK.getInstance().onResult(11,"yqfm".toUpperCase()+"SDK pay fail");
                            Toast.makeText(YQFMSDK.getInstance().getContext(),(type == VERIFY_LOGIN?"登录失败":"支付失败"),1).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        showView(type,handler, url);
    }

    /**
     * Lays out two text fields for login, or three for payment, then wires the positive button to
     * check the input and post it. The same layoutParams instance, with margins 40/40/40/10, is
     * used for every field.
     */
    private static void showView(final int type,final Handler handler, final String url){
        LinearLayout layout=new LinearLayout(YQFMSDK.getInstance().getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText etName=new EditText(YQFMSDK.getInstance().getContext());
        etName.setHint(type == VERIFY_LOGIN?"请输入用户名":"请输入商品名称");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(40,40,40,10);
        layout.addView(etName,layoutParams);
        final EditText etPsw=new EditText(YQFMSDK.getInstance().getContext());
        // Always created, but it is added to the layout and read only for payment.
        final EditText etMoney=new EditText(YQFMSDK.getInstance().getContext());
        layout.addView(etPsw,layoutParams);
        if(type == VERIFY_LOGIN){
            etPsw.setHint("请输入密码");
        }else {
            etPsw.setHint("请输入支付账户");
            etMoney.setHint("请输入支付金额");
            layout.addView(etMoney,layoutParams);
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(YQFMSDK.getInstance().getContext());
        builder.setView(layout)
                .setTitle(type == VERIFY_LOGIN?"用户登录":"支付")
                .setPositiveButton(type == VERIFY_LOGIN?"确定":"支付", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before checking the input, so the reply Handler closes whichever
                        // dialog was clicked most recently.
                        dialogs = dialog;
                        // Both of the first two fields are required. setDialog(dialog, false)
                        // marks the dialog as not showing, so the automatic dismiss after the
                        // click does nothing and the form stays up.
                        if(TextUtils.isEmpty(etName.getText().toString())||TextUtils.isEmpty(etPsw.getText().toString())) {
                            setDialog(dialog,false);
                            Toast.makeText(YQFMSDK.getInstance().getContext(),(type==VERIFY_LOGIN?"用户名或密码不能为空":"商品名称或支付账户不能为空"),1).show();
                            return;
                        }else{
                    	    final Map<String, String> map = new HashMap<String ,String>();
                    	    // The form keys depend on the type: name/password for login,
                    	    // productName/payAccount for payment.
                    	    if(type==VERIFY_LOGIN){
		                        map.put("name",etName.getText().toString());
		                        map.put("password",etPsw.getText().toString());
                    	    }else {
		                        map.put("productName",etName.getText().toString());
		                        map.put("payAccount",etPsw.getText().toString());
                    	    }
	                        if (type == VERIFY_PAY) {
	                            // Checked only after the first two fields pass, so a payment needs
	                            // all three fields filled.
	                            if(TextUtils.isEmpty(etMoney.getText().toString())){
	                                Toast.makeText(YQFMSDK.getInstance().getContext(),"金额不能为空",1).show();
	                                setDialog(dialog,false);
	                                return;
	                            }else{
	                                map.put("money",etMoney.getText().toString());
	                            }
	                        }
	                        // A payment is sent only after a login has succeeded in this process.
	                        // Otherwise the dialog is kept open.
	                        if(type == VERIFY_PAY && !isLogin){
	                        	Toast.makeText(YQFMSDK.getInstance().getContext(),"请先登录",1).show();
	                        	setDialog(dialog,false);
	                      }else{
		                      // The POST runs off the calling thread. Its result, even a null one,
		                      // is always sent to the Handler as msg.obj.
		                      new Thread(new Runnable() {
		                     		@Override
		                     		public void run() {
		                     			String reString = HttpUtils.httpPost(url,map);
		                             	System.out.println("返回值："+reString);
		                             	Message message = new Message();
		                         		message.obj = reString;
		                         		handler.sendMessage(message);
		                     		}
		                     	}).start();
	                    	}
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets mShowing back to true so the cancel click's dismiss really closes a
                        // dialog that a failed check earlier marked as hidden.
                        setDialog(dialog,true);
                    }
                })
                .create()
                .show();
    }

    /**
     * Assumes the dialog's direct superclass declares mShowing, as android.app.Dialog does for
     * AlertDialog. A null dialog, a missing field or an access error is caught and only printed,
     * so the dialog keeps its default close behaviour.
     */
    public static void setDialog(DialogInterface dialog,Boolean isShow){
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            //   通过反射修改mShowing，控制点击按钮后对话框是否关闭
            field.set(dialog, isShow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
