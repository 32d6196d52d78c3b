/*
 * Runs the anti-addiction real-name check in a full-screen WebView. onCreate builds the WebView,
 * then loads the page URL passed in the "url" extra. The page calls back through the JavaScript
 * bridge "SDKAPI": analyzeFromH5 receives the ID number and name and stores them in fields, and
 * fromH5ToServer sends them as a signed request on a background executor. parseAuthResult reads
 * the reply. On success it stores the adult flag in the SDK's identify info, returns RESULT_OK
 * with an "isAdult" extra and closes; otherwise it shows a toast and the page stays open.
 */
package com.yq.fm.sdk.antiaddiction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.identify.JSInterface;
import com.yq.fm.sdk.utils.DevelopInfoUtils;
import com.yq.fm.sdk.utils.HttpParamsUtils;
import com.yq.fm.sdk.utils.JsonUtils;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.ReqResult;
import com.yq.fm.sdk.utils.RequestParams;
import com.yq.fm.sdk.utils.RequestTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷实名认证页面
 */
public class YQFMAntiAddictionActivity extends Activity implements JSInterface {

    /**
     * Created in createContainerView, so it is null until onCreate has called setContentView.
     */
    private WebView mWebView;
    private LinearLayout containerviewLayout;
    /**
     * Set by analyzeFromH5 from the page's JSON and read by fromH5ToServer; a later submission
     * overwrites them.
     */
    private String IDNumber;
    private String name;
    /**
     * A non-zero value from the server means the identity was accepted; for isAdult, non-zero
     * means adult.
     */
    private int identifyResult;
    private int isAdult;
    /**
     * Holds -1 when the caller passes no "fcmType" extra.
     */
    private int fcmType;
    private static final String INTENT_KEY_URL = "url";
    public static final String INTENT_KEY_FCMTYPE = "fcmType";
    public static final int TYPE_REAL_NAME = 3;//实名认证

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏顶部通知栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //去掉只标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //屏幕方向不指定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The order matters: requestWindowFeature must come before setContentView, and
        // createContainerView must run before loadUrl because it is what assigns mWebView.
        setContentView(createContainerView());
        //接收传过来的值
        Intent intent = getIntent();
        // The same extra is read again in shouldOverrideUrlLoading, where its host decides which
        // links may load.
        String url = intent.getStringExtra(INTENT_KEY_URL);
        fcmType = intent.getIntExtra(INTENT_KEY_FCMTYPE, -1);
        mWebView.loadUrl(url);
    }

    /**
     * 设置WebView容器视图
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "NewApi"})
    private View createContainerView() {
        mWebView = new WebView(this);
        //将当前Activity与JavaScript进行绑定
        mWebView.addJavascriptInterface(this, "SDKAPI");
        mWebView.requestFocusFromTouch();
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebViewClient(mViewClient);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WebSettings webSetting = mWebView.getSettings();
        webSetting.setDefaultTextEncodingName("utf-8");

        webSetting.setJavaScriptEnabled(true);

        webSetting.setDomStorageEnabled(true);
        webSetting.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSetting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);


        //设置内置的缓存路径
        webSetting.setDatabaseEnabled(true);
        // getDir creates the private "database" directory if it does not exist yet.
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabasePath(dir);

        webSetting.setGeolocationEnabled(true); //启用地理定位
        //启用应用缓存
        webSetting.setAppCacheMaxSize(1024 * 1024 * 8);

        String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
        webSetting.setAppCachePath(appCacheDir);
        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(true);
        containerviewLayout = new LinearLayout(this);
        containerviewLayout.setBackgroundColor(Color.TRANSPARENT);
        // FILL_PARENT in both directions makes the WebView cover the whole container.
        containerviewLayout.addView(mWebView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
        return containerviewLayout;
    }

    WebViewClient mViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Returning true cancels the navigation, so a null view or an empty URL is simply
            // dropped.
            if (view == null || TextUtils.isEmpty(url)) {
                return true;
            }
            LogUtils.w("YQFMAntiAddictionActivity -> shouldOverrideUrlLoading", "url:" + url);
            // A link to a host other than that of the page first loaded is not opened here.
            if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getStringExtra(INTENT_KEY_URL)).getHost())) {
                return true;
            }
            // The page is loaded by hand and true is returned, so allowed links stay inside this
            // WebView. For example, with a start host "a", a link to host "a" loads here and a
            // link to host "b" is dropped.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.d("load finish");
        }
    };

    @JavascriptInterface
    @Override
    public void analyzeFromH5(String params) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
            LogUtils.d("jsonObject is " + jsonObject);
            IDNumber = (String) jsonObject.get("IDNumber");
            name = (String) jsonObject.get("name");
            fromH5ToServer();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    @Override
    public void closeWindow() {
        finish();
    }


    @Override
    @JavascriptInterface
    public void closeFCMWindow() {
        finish();
    }


    private void fromH5ToServer() {
        LogUtils.d("IDNumber:" + IDNumber, " Name:" + name);
        // If either value was never received, the method does nothing.
        if (IDNumber == null || name == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Concatenating with "" turns numbers into text and a null into the string "null".
        params.put("channelId", "" + DevelopInfoUtils.getInstance().getCurrChannel());
        params.put("userId", "" + YQFMSDK.getInstance().getUToken().getUid());
        params.put("appId", "" + DevelopInfoUtils.getInstance().getAppID());
        params.put("idCard", IDNumber);
        params.put("name", name);
        params.put("uToken", YQFMSDK.getInstance().getUToken().getuToken());

        // This is called before the signature is computed, so anything it adds to the map is
        // covered by sign.
        HttpParamsUtils.getSDKVersionParms(params);

        // The signature covers every entry put so far; "sign" itself is added only afterwards.
        String sign = JsonUtils.reqDataMD5(params);
        params.put("sign", sign);

        LogUtils.d("实名认证：", "url:" + YQFMSDK.getInstance().getURL(YQFMConstants.KEY_NAMEAUTH_URL));

        RequestParams reqData = new RequestParams(params, YQFMSDK.getInstance().getURL(YQFMConstants.KEY_NAMEAUTH_URL));
        RequestTask requestTask = new RequestTask(new ReqResult() {
            @Override
            public void requestResult(String result) {
                parseAuthResult(result);
            }
        });
        // The thread pool lets the request run alongside other AsyncTasks instead of waiting in
        // the serial default queue.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reqData);
    }

    /**
     * Expects {"code":0,"data":{"identifyResult":n,"isAdult":m}}. Example: code 0, identifyResult
     * 1, isAdult 0 gives adult false, RESULT_OK with isAdult=false, and a success toast. With
     * identifyResult 0, only the failure toast is shown.
     */
    private void parseAuthResult(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            int state = jsonObj.getInt("code");
            if (state == 0) {
                JSONObject jsonData = jsonObj.getJSONObject("data");
                identifyResult = jsonData.getInt("identifyResult");
                final String toastStr;
                if (identifyResult != 0) {
                    toastStr = "实名认证成功";
                } else {
                    toastStr = "实名认证失败，请再次认证";
                }
                final boolean hasAuth = identifyResult != 0;
                // This is called for both outcomes, passing whether the identity was accepted.
                YQFMSDK.getInstance().getIdentifyInfo().setCreateTime(hasAuth);
                if (hasAuth) {
                    // isAdult is read only after a successful check, so a failed reply need not
                    // contain it.
                    isAdult = jsonData.getInt("isAdult");
                    final boolean adult = isAdult != 0;
                    //同步更新防沉迷状态
                    YQFMSDK.getInstance().getIdentifyInfo().setIsAdult(adult);
                    //通知主线程更新UI操作
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            //处理ui，显示toast提示信息
                            Intent intent = new Intent();
                            intent.putExtra("isAdult", adult);
                            // setResult must come before finish so the result reaches the calling
                            // activity.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            // The toast uses the SDK's context rather than this activity, which is
                            // already finishing.
                            Toast.makeText(YQFMSDK.getInstance().getContext(), toastStr, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(YQFMSDK.getInstance().getContext(), toastStr, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Returning here skips the generic failure toast below.
                return;
            }
        } catch (Exception e) {
            // A null or non-JSON result and missing keys all end up here and fall through to the
            // failure toast.
            e.printStackTrace();
        }
        // A failed request, an unreadable answer or a non-zero code: the page stays for another try.
        Toast.makeText(YQFMSDK.getInstance().getContext(), "实名认证失败，请再次认证", Toast.LENGTH_SHORT).show();
    }
}
