/*
 * Hosts a full-screen WebView that runs the web login or payment page and connects it to the SDK.
 * The page calls the methods marked @JavascriptInterface through the H5API object. invoke forwards
 * a JSON request to YQFMSDKDefaultSDK and, on success, stores the reply in jsonData. viewType
 * starts at 0 for login and becomes 1 once a page finishes with a price extra. viewType and
 * jsonData together decide what webback, invoke and close report when the screen closes. The
 * launching intent supplies the start url and, for payment, the subject, account and price.
 */
package com.yq.fm.sdk.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.constant.YQFMCode;
import com.yq.fm.sdk.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HWGameActivity extends Activity{
    static final String TAG = "HWGameActivity";

    WebView mWebView;
    LinearLayout containerviewLayout;
    /**
     * Stays 0 while the screen runs a login flow; onPageFinished sets it to 1 when the intent
     * carries a price, which switches invoke, close and webback to payment handling.
     */
    private int viewType = 0;
    /**
     * Reply from the last successful invoke request; it stays null until then, and closing in
     * login mode while it is still null is reported as a login failure.
     */
    private JSONObject jsonData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature must be called before setContentView, otherwise Android throws, so
        // this has to stay ahead of the content setup below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        setContentView(setContainerView());
        // Reset on each creation so a new screen starts in login mode with no reply.
        viewType = 0;
        jsonData =  null;
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        LogUtils.d("url="+url);
        // mWebView only exists after setContainerView has run, so this load has to follow
        // setContentView.
        mWebView.loadUrl(url);
    }

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
    private View setContainerView(){
        final WebSettings settings;
        mWebView = new WebView(this);
        // Exposes this activity to page scripts as window.H5API; only the methods annotated
        // @JavascriptInterface can be called from the page.
        mWebView.addJavascriptInterface(this, "H5API");
        mWebView.requestFocusFromTouch();
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebViewClient(mViewClient);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        settings = mWebView.getSettings();
        //启用JavaScript
        settings.setDefaultTextEncodingName("utf-8");
        // JavaScript has to be on for the page's scripts and for the H5API bridge to work at all.
        settings.setJavaScriptEnabled(true);

        //启用本地DOM存储API
        settings.setDomStorageEnabled(true);
        //自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //启用支持缩放.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        //启用数据库
        settings.setDatabaseEnabled(true);
        // WebView database files go to the app-private "database" directory, which getDir creates
        // if it does not exist.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(dir);
        //启用地理定位
        settings.setGeolocationEnabled(true);
        // The cache limit is 1024*1024*8 = 8,388,608 bytes, i.e. 8 MB.
        settings.setAppCacheMaxSize(1024*1024*8);
        String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);

        containerviewLayout = new LinearLayout(this);
        containerviewLayout.setBackgroundColor(Color.TRANSPARENT);
        containerviewLayout.addView(mWebView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return containerviewLayout;
    }
    //设置支付参数
    private void setPayParams(String subject,String account ,String price){
        // Builds {price, subject, account} and passes it to the page's payWay function; price
        // already carries the ￥ prefix added in onPageFinished, e.g. "￥12.5".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("price",price);
            jsonObject.put("subject",subject);
            jsonObject.put("account",account);
            LogUtils.d("数据："+jsonObject.toString());
            // pass the JSON text as a properly escaped JS string literal
            mWebView.loadUrl("javascript:payWay(" + JSONObject.quote(jsonObject.toString()) + ");");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps navigation inside the WebView and feeds the payment data to the page once it has
     * loaded.
     */
    WebViewClient mViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Every path returns true, so the WebView never loads a URL on its own. Same-host
            // links are reloaded explicitly below, and other hosts and empty URLs are dropped.
            if (webView != null && !TextUtils.isEmpty(url)) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // Dialer links go to whatever app handles ACTION_VIEW; if no app does, the
                        // exception is only logged and the page stays as it is.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A link to a host other than that of the page first loaded is not opened here.
                    if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getStringExtra("url")).getHost())) {
                        return true;
                    }
                    webView.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every page load, not just the first, so payWay is called again whenever
            // the pay page navigates.
            Intent intent = getIntent();
            if (intent.hasExtra("price")){
                String subject = intent.getStringExtra("subject");
                String account = intent.getStringExtra("account");
                String price = intent.getStringExtra("price");
                // Only payment launches carry a price extra; login launches skip this block and
                // viewType stays 0.
                setPayParams(subject,account ,"￥"+price);
                viewType = 1;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean ret = false;
        switch (keyCode){
            // Back closes the whole screen through webback instead of stepping back in the page
            // history, and the event is consumed.
            case KeyEvent.KEYCODE_BACK:
                webback();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, keyEvent);
                break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        webback();
    }

    /**
     * Destroys the WebView and finishes the activity. If the screen was still in login mode with
     * no successful reply, it reports that the user closed the login screen. Payment mode reports
     * nothing here; close does that.
     */
    private void webback(){
        destroyWebView();
        finish();
        if (viewType == 0 && jsonData == null){
            YQFMSDK.getInstance().onResult(YQFMCode.CODE_LOGIN_FAIL,"用户关闭登陆界面");
        }

    }

    //销毁webView
    public void destroyWebView() {
        // Detaches the WebView from its parent before destroying it; the null check skips teardown
        // if the views were never built.
        if (mWebView != null && containerviewLayout !=null) {
            containerviewLayout.removeAllViews();
            this.mWebView.destroy();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; results from started activities are not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @JavascriptInterface
    public void invoke(final String value) {
        LogUtils.w("JS数据："+value);
        YQFMSDKDefaultSDK.getInstance().request(value, new RequestCallBack(){

            @Override
            public void onResult(final int errorCode,final JSONObject result) {
                LogUtils.w("invoke","errorCode:"+errorCode,"msg:"+result.toString());
                // httpPost has already filtered out failures, so this branch and the result
                // dereference above always see a parsed reply.
                if (errorCode == 0){
                    jsonData = result;
                    YQFMSDK.getInstance().runOnMainThread(new Runnable(){
                        @Override
                        public void run() {
                            // In payment mode the page moves to the payFinish URL and the screen
                            // stays open until the page calls close.
                            if (viewType==1){
                                mWebView.loadUrl(YQFMSDK.getInstance().getURL("payFinish"));
                            }
                            else {
                                // Login success: RESULT_OK with fromDefualt=login_success goes
                                // back to the startActivityForResult caller and the reply goes to
                                // getLoginResult. Because jsonData is now set, webback reports no
                                // failure.
                                Intent intent = new Intent();
                                intent.putExtra("fromDefualt", "login_success");
                                setResult(RESULT_OK, intent);
                                YQFMSDKDefaultSDK.getInstance().getLoginResult(result);
                                webback();
                            }

                        }
                    });
                }
            }
        });
    }
    @JavascriptInterface
    public void close() {
        YQFMSDK.getInstance().runOnMainThread(new Runnable(){
            @Override
            public void run() {
                if (viewType == 1){
                    YQFMSDKDefaultSDK.getInstance().getPayResult(jsonData);
                    Intent intent = new Intent(HWGameActivity.this,YQFMSDK.getInstance().getContext().getClass());
                    intent.putExtra("fromDefualt", "pay_success");
                    startActivity(intent);
                }
                webback();
            }
        });
    }

    @JavascriptInterface
    public void loginSuccess(String data){
        LogUtils.i("loginSuccsee数据："+data);
    }

    @JavascriptInterface
    public void logout(){

    }

    @JavascriptInterface
    public String exit(){return null;
    }

    @JavascriptInterface
    public void jfResult(String result){
        LogUtils.i("支付结果"+result);
    }

    @JavascriptInterface
    public void errorToast(String message){
        LogUtils.i("错误提示"+message);
        Toast.makeText(this,"错误提示:"+message,Toast.LENGTH_SHORT).show();
    }



}
