/*
 * Hosts the real-name verification page in a full-screen WebView and lets that page call back into
 * Java under the name "SDKAPI". The page sends the ID number and name to analyzeFromH5, which
 * signs them and posts them to the verification URL on a thread pool; the answer is parsed on the
 * main thread, stored in the SDK's IdentifyInfo, and may release the pending order kept in
 * YQFMPay.params. The "fcm2" intent extra picks the mode: with value 2 the page is fed online-time
 * JSON after each load and closing it never touches payment, otherwise closing may place or drop
 * the pending order.
 */
package com.yq.fm.sdk.identify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.yq.fm.sdk.bean.PayParams;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.plugin.YQFMPay;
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

public class HWGameIDActivity extends Activity implements JSInterface {
	private int fcmType;
	private String IDNumber;
	private String name;
	private LinearLayout containerviewLayout;
	private WebView mWebView;
	private int identifyResult;
	private int isAdult;
	private String startUrl;

	/**
	 * Returns true for every URL, so the WebView never navigates by itself: tel: links and links
	 * to another origin are handed to external apps, and same-origin links are loaded explicitly;
	 * if no app can handle an intent, the stack trace is printed and nothing else happens.
	 */
	WebViewClient mViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (view != null && !TextUtils.isEmpty(url)) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if (isSameOrigin(url)) {
					view.loadUrl(url);
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

			return true;
		}

	

		// Runs after every finished page load, including same-origin navigations, so in mode 2
		// onlineTime is called again each time; the "json" extra is pasted in as the JavaScript
		// argument, so it must be a valid literal such as an object.
		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtils.d("load finish");
			Intent intent = getIntent();
			if(fcmType==2){
				String json = intent.getStringExtra("json");
				if(json!=null){
					mWebView.loadUrl("javascript:onlineTime("+json+")");
					LogUtils.w("YQFMTimeCalculation", "JSONlalallala:"+json,"fcm2:"+fcmType);
				}
				
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView because Android rejects feature
		// requests once content is set.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题   
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		
		// createContainerView creates mWebView, so it must run before the loadUrl below.
		this.setContentView(createContainerView());
		
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		startUrl = url;
		// Defaults to -1 when the extra is absent, as when SimpleIdentify starts this screen,
		// which then takes the payment path in closeWindow.
		fcmType = intent.getIntExtra("fcm2", -1);
		LogUtils.d("YQFMTimeCalculation","fcm2"+fcmType);
		mWebView.loadUrl(url);

	}

	private boolean isSameOrigin(String url) {
		if (startUrl == null) {
			return false;
		}
		Uri base = Uri.parse(startUrl);
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
			return false;
		}
		return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}

	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
	private View createContainerView() {
		mWebView = new WebView(this);

		// 为JS提供安卓调用接口，第二个参数需要和h5中调用的对象名一致
		mWebView.addJavascriptInterface(HWGameIDActivity.this, "SDKAPI");
		mWebView.requestFocusFromTouch();
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		mWebView.setWebViewClient(mViewClient);
		// The WebView renders in software instead of on a hardware layer.
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		// 默认值为false,应启用JS对象与网页进行交互,
		webSettings.setJavaScriptEnabled(true);
		// 默认值为false,启用对DOM存储API的支持, true
		webSettings.setDomStorageEnabled(true);
		// 默认值为false,使用WebView适合屏幕
		webSettings.setUseWideViewPort(true);
		// 默认值为false,以HTML高度适合屏幕
		webSettings.setLoadWithOverviewMode(true);
		// 默认值为true,指示WebView的内置缩放机制应该用于加载网页。
		webSettings.setSupportZoom(true);
		// 默认值为false,显示WebView的缩放控制
		webSettings.setBuiltInZoomControls(true);
		// 默认值为false,启用数据库存储API的支持 true
		webSettings.setDatabaseEnabled(true);
		// 启用HTML数据库存储API的支持
		String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		// 设置在HTML存储WebView的API数据库数据存放的路径。
		webSettings.setDatabasePath(dir);
		// 启用或禁用全球WebView的地理定位API, 所有的WebView的这些设定将同步到所有WebView的权限设置
		webSettings.setGeolocationEnabled(true);

		// Allows 8 MB (8,388,608 bytes) of application cache.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = this.getApplicationContext().getCacheDir()
				.getAbsolutePath();
		// 设置WebView应用缓存存储的路径
		webSettings.setAppCachePath(appCachePath);
		// 设置网页访问本地文件的权限
		webSettings.setAllowFileAccess(true);
		// 应用网页缓存缓存属性，不使用或设为false则，点击返回会重新加载
		webSettings.setAppCacheEnabled(true);
		containerviewLayout = new LinearLayout(this);
		containerviewLayout.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		containerviewLayout.addView(mWebView, params);
		return containerviewLayout;
	}


	/*
	 * 从h5获取身份证和名字，并回传服务器
	 */
	@Override
	@JavascriptInterface
	public void analyzeFromH5(String params) {
		// Runs on the WebView's JavaScript bridge thread, not the UI thread, as do the other
		// interface methods. The JSON must carry both "IDNumber" and "name"; a missing key or bad
		// JSON raises JSONException, which is only printed, so no request is sent.
		JSONObject jsonObject;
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

	/*
	 * 关闭窗口
	 */
	@Override
	@JavascriptInterface
	public void closeWindow() {
		// finish() only schedules the close, so the payment handling below still runs. With forced
		// verification the pending order is dropped so it cannot be placed later; otherwise it is
		// placed now.
		HWGameIDActivity.this.finish();
		if(fcmType != 2){
			boolean forceAuth = YQFMSDK.getInstance().getIdentifyInfo()
					.getForceAuth();
			if (!forceAuth) {
				goToPay();
			} else {
				YQFMPay.getInstance().params = null;
			}
		}
	}

	@Override
	@JavascriptInterface
	public void closeFCMWindow() {
		HWGameIDActivity.this.finish();
	}

	/*
	 * 身份证和名字发送给服务器
	 */
	private void fromH5ToServer() {
		LogUtils.d("IDNumber:" + IDNumber, " Name:" + name);
		// Both values are needed; without them no request is made.
		if (IDNumber == null || name == null) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", "" + DevelopInfoUtils.getInstance().getCurrChannel()); // 渠道ID
		params.put("userId", "" + YQFMSDK.getInstance().getUToken().getUid());
		params.put("appId", "" + DevelopInfoUtils.getInstance().getAppID());
		// ---------------------------------------------------
		params.put("idCard", IDNumber); // 身份证号 需要动态加入
		params.put("name", name); // 用户名称 需要动态加入
		HttpParamsUtils.getSDKVersionParms(params);

		// The signature covers every parameter added so far, including the SDK version fields, but
		// not itself; a parameter added after this line would be sent unsigned.
		String sign = JsonUtils.reqDataMD5(params);
		params.put("sign", sign);
		LogUtils.d("实名认证：", "params:" + params,
				"url:" + YQFMSDK.getInstance().getURL(YQFMConstants.KEY_NAMEAUTH_URL));
		RequestParams requestParams = new RequestParams(params, YQFMSDK.getInstance()
				.getURL(YQFMConstants.KEY_NAMEAUTH_URL));
		RequestTask authAsyncTask = new RequestTask(new ReqResult() {

			@Override
			public void requestResult(final String result) {
				// The request callback does not run on the main thread, so parsing, which touches
				// IdentifyInfo and shows toasts, is posted there.
				YQFMSDK.getInstance().runOnMainThread(new Runnable() {

					@Override
					public void run() {
						parseAuthResult(result);
					}
				});
			}
		});

		authAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParams);

	}

	/**
	 * 解析认证结果
	 */
	private void parseAuthResult(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			// Only code 0 is handled inside the switch; any other code skips storing a result and
			// leaves the page open.
			int state = jsonObj.getInt("code");
			switch (state) {
			case 0:
				JSONObject jsonData = jsonObj.getJSONObject("data");
				identifyResult = jsonData.getInt("identifyResult"); // 0:未认证返回
				String toastStr;
				// identifyResult 0 means not verified; any other value counts as verified, e.g. 1
				// shows the success toast and stores true.
				if (identifyResult != 0) {
					toastStr = "实名认证成功";
				} else {
					toastStr = "实名认证失败，请再次认证";
				}
				boolean isAuth = false;
				if (identifyResult == 0) {
					isAuth = false;
				} else {
					isAuth = true;
				}// "是否实名(0:不是  1:是)"
				YQFMSDK.getInstance().getIdentifyInfo()
						.setCreateTime(isAuth);
				
				// The adult flag is read and stored only after a successful check, so a failed one
				// keeps the earlier flag.
				if (isAuth) {
					isAdult = jsonData.getInt("isAdult");

					boolean adult = false;
					if (isAdult == 0) {
						adult = false;
					} else {
						adult = true;
					}// "是否成年(0:不是  1:是)"
					YQFMSDK.getInstance().getIdentifyInfo()
							.setIsAdult(adult);
				}
				HWGameIDActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HWGameIDActivity.this.finish();
                        Toast.makeText(YQFMSDK.getInstance().getContext(), toastStr, Toast.LENGTH_SHORT).show();
					}
				});
				
				
				break;
			}
			
			// A failed check places the order waiting for it only when the check is not forced.
			if ((state == 0 && identifyResult != 0) || !YQFMSDK.getInstance().getIdentifyInfo().getForceAuth()) {
				goToPay();
			}

		} catch (Exception e) {
			// a failed request (no answer) or an unreadable one: the page stays for another try
			e.printStackTrace();
			Toast.makeText(YQFMSDK.getInstance().getContext(), "实名认证失败，请再次认证", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Takes the pending order and clears it before ordering, so a second call, from closeWindow or
	 * another result, finds null and places nothing twice.
	 */
	private void goToPay() {
		LogUtils.w("YQFMTimeCalculation", "goToPay");
		if (YQFMPay.getInstance().params != null) {
			PayParams params = YQFMPay.getInstance().params;
			YQFMPay.getInstance().params = null;
			YQFMPay.getInstance().orderAndPay(params);
		}
	}


	

}
