/*
 * Acts as a single hub that an Android game's host Application and Activity drive through their
 * lifecycle. onAppAttachBaseContext loads developer config and manifest meta-data, builds proxy
 * and game application listeners by reflection and forwards attach to them, and appCreate later
 * forwards creation to the same list. init(Activity) stores the activity, may first ask for denied
 * permissions, and then posts device info, fetches URLs and initialises each plugin singleton.
 * Results arrive through onInitResult, onAuthResult, onPayResult and related methods and are
 * passed on to registered IYQFMSDKListener objects. Activity lifecycle calls are passed on to
 * IActivityCallback objects, and channel ids, URLs and versions are read lazily from the address
 * map, the config and the meta-data.
 */
package com.yq.fm.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.yq.fm.sdk.antiaddiction.YQFMAntiAddiction;
import com.yq.fm.sdk.bean.InitResult;
import com.yq.fm.sdk.bean.PayResult;
import com.yq.fm.sdk.bean.SDKParams;
import com.yq.fm.sdk.bean.UToken;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.deviceInfor.YQPostDeviceInfo;
import com.yq.fm.sdk.helper.PermissionDialogHelper;
import com.yq.fm.sdk.helper.PermissionHelper;
import com.yq.fm.sdk.identify.IdentifyInfo;
import com.yq.fm.sdk.inter.IActivityCallback;
import com.yq.fm.sdk.inter.IApplicationListener;
import com.yq.fm.sdk.inter.IYQFMSDKListener;
import com.yq.fm.sdk.permission.PermissionUtils;
import com.yq.fm.sdk.plugin.YQFMAnalytics;
import com.yq.fm.sdk.plugin.YQFMDownload;
import com.yq.fm.sdk.plugin.YQFMIdentify;
import com.yq.fm.sdk.plugin.YQFMPay;
import com.yq.fm.sdk.plugin.YQFMPermission;
import com.yq.fm.sdk.plugin.YQFMPush;
import com.yq.fm.sdk.plugin.YQFMShare;
import com.yq.fm.sdk.plugin.YQFMUser;
import com.yq.fm.sdk.plugin.YQFMWithdraw;
import com.yq.fm.sdk.utils.ActivityUtils;
import com.yq.fm.sdk.utils.DevelopInfoUtils;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.SDKUtils;
import com.yq.fm.sdk.utils.UrlUtils;
import com.yq.fm.sdk.utils.YQFMAnalyticsUtils;
import com.yq.fm.sdk.utils.YQFMCheckUtils;
import com.yq.fm.sdk.verify.YQFMVerify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * YQFMSDK 用户和渠道接口统一管理
 */
public class YQFMSDK {

	/**
	 * Created lazily on the first getInstance call and kept for the life of the process, so every
	 * caller shares the fields below.
	 */
	private static YQFMSDK instance = null;
	private static final String DEFAULT_PKG_NAME = "com.yq.fm.sdk";
	private static final String LOGIC_CHANNEL_PREFIX = "yqfmchannel_";
	private static final String AD_PREFIX = "ad_";
	/**
	 * Cached logic channel id; 0 means not resolved yet, so getLogicChannel reads the source again
	 * on each call until it finds a positive value.
	 */
	private int channel;
	/**
	 * Cached ad channel id, with the same rule as channel: 0 makes getADChannel read the source
	 * again.
	 */
	private int adchannel;
	private int uid;
	private Bundle metaData;

	/*****获取从渠道服获取的token*****/
	public UToken tokenData = null;
	/**
	 * Developer config loaded in onAppAttachBaseContext; getURL checks it second, after the
	 * address map.
	 */
	private SDKParams developInfo;
	private Application application;
	private Activity mActivity;
	private IdentifyInfo mIdentifyInfo = null;
	private long sdkInitStartTime = 0L;
	/**
	 * Highest-priority URL table for getURL; setAddress replaces the whole map.
	 */
	private Map<String, String> address = new HashMap<>();
	/**
	 * Bound to the main looper, so runOnMainThread can post work to the UI thread from any thread.
	 */
	private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	private List<IYQFMSDKListener> listeners = new ArrayList<>();
	/**
	 * Receives the Activity lifecycle calls that the on* methods below forward, in order of
	 * registration.
	 */
	private List<IActivityCallback> activityCallbacks = new ArrayList<>(1);
	/**
	 * Rebuilt on each onAppAttachBaseContext call: proxies come first, then the game application.
	 */
	private List<IApplicationListener> applicationListeners = new ArrayList<>(2);
	public boolean isUpdate = true;
	public boolean isLogin = false;
	private SharedPreferences preferences;

	private boolean logcat = false;
	/**
	 * Meta-data key "YQFM_APPLICATION_PROXY_NAME", whose value is a comma-separated list of
	 * listener class names.
	 */
	private static final String APP_PROXY_NAME = "yqfm".toUpperCase()
            + "_APPLICATION_PROXY_NAME";

	/**
	 * Meta-data key "YQFM_Game_Application" for a single listener class that is added after all
	 * proxies.
	 */
	private static final String APP_GAME_NAME = "yqfm".toUpperCase()
            + "_Game_Application";

	/**
	 * Holds the result from the first onInitResult call; listeners only hear from later calls.
	 */
	public InitResult initResult = null;
	/**
	 * 是否禁止模拟器
	 */
	private boolean mIsDenyEmulator = true;

	private YQFMSDK() {

	}

	public static YQFMSDK getInstance() {
		if (instance == null) {
			instance = new YQFMSDK();
		}
		return instance;
	}

	public void openLogcat(boolean logcat){
		this.logcat = logcat;
	}

	public SDKParams getSDKParams(){
		return developInfo;
	}

	public Bundle getMetaData() {
		return metaData;
	}

	public void setIdentifyInfo(IdentifyInfo identifyInfo){
		mIdentifyInfo = identifyInfo;
	}

	public IdentifyInfo getIdentifyInfo(){
		return mIdentifyInfo;
	}

	/**
	 * A positive cached value returns at once; otherwise the id is read with the channel prefix.
	 * Example: "12" is cached as 12, while an empty string gives 0 and the next call tries again.
	 * A non-numeric string makes Integer.valueOf throw NumberFormatException.
	 */
	public int getLogicChannel(){
		if (this.channel > 0){
			return this.channel;
		}else {
			String chStr = SDKTools.getLogicChannel(application,LOGIC_CHANNEL_PREFIX);
			if (!TextUtils.isEmpty(chStr)){
				this.channel = Integer.valueOf(chStr);
			}else {
				this.channel = 0;
			}
			return this.channel;
		}
	}

	/**
	 * Works like getLogicChannel but uses the ad prefix and the adchannel cache, and logs the raw
	 * string before parsing it.
	 */
	public int getADChannel(){
		if (this.adchannel > 0){
			return this.adchannel;
		}else {
			String adStr = SDKTools.getAdChannel(application,AD_PREFIX);
			LogUtils.d("YQFMSDK","adStr值："+adStr);
			if (!TextUtils.isEmpty(adStr)){
				this.adchannel = Integer.valueOf(adStr);
			}else {
				this.adchannel = 0;
			}
			return this.adchannel;
		}
	}

	/**
	 * The SubId meta-data is parsed on every call with no cache; if it is absent the result is 0,
	 * and if it is not numeric parseInt throws.
	 */
	public int getSubId(){
		String subId = SDKTools.getMetaData(YQFMSDK.getInstance().getApplication(), "SubId");
		return subId != null ? Integer.parseInt(subId) : 0;
	}

	/**
	 * Auth is on when either the developer config or the URL lookup gives a non-null auth URL.
	 */
	public boolean isAuth(){
		return (DevelopInfoUtils.getInstance().getAuthURL() != null || getURL(YQFMConstants.KEY_AUTH_URL) != null);
	}
	
	/**
	 * Lookup order is the address map, then developInfo, then manifest meta-data, and null when
	 * none has the tag. A key in the address map wins even if its value is null.
	 */
	public String getURL(String urlTag) {
		if (address != null && address.containsKey(urlTag)) {
			return address.get(urlTag);
		}
		if (developInfo != null && developInfo.contains(urlTag)) {
			return developInfo.getString(urlTag);
		} else if (SDKTools.getMetaData(YQFMSDK.getInstance().getApplication(), urlTag) != null) {
			return SDKTools.getMetaData(YQFMSDK.getInstance().getApplication(), urlTag);
		} else {
			return null;
		}
	}
	
	/**
	 * 获取versionCode
	 * 
	 * @return versionCode
	 */
	public int getVersionCode() {
		// Returns the installed package's versionCode, or 0 if the package lookup fails.
		PackageManager pm = application.getPackageManager();
		int versionCode = 0;

		try {
			PackageInfo pi = pm.getPackageInfo(application.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取游戏的versionCode
	 *
	 * @return versionCode
	 */
	public int getGameVersionCode() {
		// A GameVersionCode meta-data value overrides the package versionCode; if that value is
		// not numeric, parseInt throws.
		int versionCode = 0;
		String gameVersionCode = SDKTools.getMetaData(YQFMSDK.getInstance().getApplication(), "GameVersionCode");
		if (gameVersionCode != null) {
			versionCode = Integer.parseInt(gameVersionCode);
		}
		else {
			PackageManager pm = application.getPackageManager();

			try {
				PackageInfo pi = pm.getPackageInfo(application.getPackageName(), 0);
				versionCode = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	/**
	 * 获取版本号
	 * 
	 * @return 版本号
	 */
	public String getVersionName() {
		// A GameVersionName meta-data value overrides the package versionName; "1.0.0" is used
		// only when the package lookup throws.
		String gameVersionName = SDKTools.getMetaData(YQFMSDK.getInstance().getApplication(), "GameVersionName");
		if (gameVersionName == null) {
			PackageManager pm = application.getPackageManager();
			String versionName = "1.0.0";
			try {
				PackageInfo pi = pm.getPackageInfo(application.getPackageName(), 0);
				versionName = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			gameVersionName = versionName;
		}
		return gameVersionName;
	}
	
	/**
	 * 设置回调监听
	 * @param listener
	 */
	public void setSDKListener(IYQFMSDKListener listener) {
		// Null and duplicate listeners are ignored; order of registration is the order of
		// notification.
		if (!listeners.contains(listener) && listener != null) {
			this.listeners.add(listener);
		}
	}
	
	/**
	 * 设置activity生命周期回调监听
	 * @param callback
	 */
	public void setActivityCallback(IActivityCallback callback) {
		// Null and duplicate callbacks are ignored, so registering the same one twice still gives
		// one call per event.
		if (!activityCallbacks.contains(callback) && callback != null) {
			activityCallbacks.add(callback);
		}
	}

	/**
	 * 设置地址表，getURL优先从中查找
	 * @param address
	 */
	public void setAddress(Map<String, String> address) {
		// A null map is allowed, since getURL checks address before it uses it.
		this.address = address;
	}

	/**
	 * Falls back to SDKUtils.getApp() and caches the result; if that throws, the exception is
	 * printed and null may come back.
	 */
	public Application getApplication() {
		if (application == null) {
			try{
				application = SDKUtils.getApp();
			}catch(Exception e){
				e.printStackTrace();
			}

		}
		return application;
	}

	public void setApplication(Application application) {
		// Only the first non-null application is kept; later calls cannot replace it.
		if (this.application == null) {
			this.application = application;
		}
	}

	public UToken getUToken() {
		return tokenData;
	}

	public void setUserId(int userId){
		// Zero is ignored; any other id replaces tokenData with a new UToken that holds only that
		// uid.
		if(userId != 0){
			this.tokenData = new UToken();
			tokenData.setUid(userId);
		}
	}

	/**
	 * 初始化Application
	 * 
	 * @param application
	 */
	private void onAppCreate(Application application) {
		// Forwards creation to the listeners that onAppAttachBaseContext built, so it must run
		// after attach or the list is empty.
		setApplication(application);
		for (IApplicationListener lis : applicationListeners) {
			lis.onProxyCreate();
		}
	}

	public void onAppAttachBaseContext(Application application, Context base){
		setApplication(application);
		// Clearing first means a repeated attach does not register the listeners twice.
		applicationListeners.clear();
		//初始化渠道开发者信息，并保存到developInfo
		developInfo = DevelopInfoUtils.getInstance().initDevelopInfo(base);
		// Logging is switched on only when the config's logcat value equals 1.
		SDKUtils.init(application);
		SDKUtils.initLog(DevelopInfoUtils.getInstance().getLogcat() == 1);
		LogUtils.w("yqfm_developer_config.properties", (developInfo != null ? developInfo.toString() : ""));
		// Plugin info is loaded before the meta-data is read, and the checks then run on the
		// loaded config.
		PluginFactory.getInstance().loadPluginInfo(base);
		metaData = PluginFactory.getInstance().getMetaData(base);
		YQFMCheckUtils.getInstance().checkPermission();
		YQFMCheckUtils.getInstance().checkActivitys();
		if (metaData.containsKey(APP_PROXY_NAME)) {
			// Empty entries are skipped, so "a,,b" registers a and b; a class that cannot be built
			// gives null and is left out.
			String[] proxyApps = metaData.getString(APP_PROXY_NAME).split(",");
			for (String proxy : proxyApps) {
				if (!TextUtils.isEmpty(proxy)) {
					LogUtils.w("add a new application listener:" + proxy);
					IApplicationListener listener = newApplicationInstance(application, proxy);
					if (listener != null) {
						applicationListeners.add(listener);
					}
				}
			}
		}
		// 游戏的Application，初始化的时候最后添加
		if (metaData.containsKey(APP_GAME_NAME)) {
			// The game's application is added last, so it gets attach and create after every
			// proxy.
			String gameAppName = metaData.getString(APP_GAME_NAME);
			IApplicationListener listener = newApplicationInstance(application, gameAppName);
			if (listener != null) {
				LogUtils.w("add a game application listener:" + gameAppName);
				applicationListeners.add(listener);
			}
		}
		// Every listener gets attach with the base context, in list order.
		for (IApplicationListener lis : applicationListeners) {
			lis.onProxyAttachBaseContext(base);
		}
	}

	public void onAppConfigurationChanged(Application application, Configuration newConfig) {
		// Passes configuration changes to each application listener.
		for(IApplicationListener lis : applicationListeners){
			lis.onProxyConfigurationChanged(newConfig);
		}
	}

	/**
	 * 构造application对象
	 * 
	 * @param application
	 * @param proxyAppName
	 * @return
	 */
	private IApplicationListener newApplicationInstance(Application application, String proxyAppName) {
		// A name that starts with "." is prefixed with the SDK package, so ".Foo" becomes
		// "com.yq.fm.sdk.Foo". The class needs an accessible no-arg constructor; if the class is
		// not found or cannot be created, the result is null.
		IApplicationListener listener = null;
		if (proxyAppName != null && !SDKTools.isNullOrEmpty(proxyAppName)) {
			String className = proxyAppName;
			if (className.startsWith(".")) {
				className = YQFMSDK.DEFAULT_PKG_NAME + className;
			}
			try {
				Class<?> clazz = Class.forName(className);
				listener = (IApplicationListener) clazz.newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return listener;
	}

	public void init(Activity context) {
		// The start time is used by onInitResult to log how long initialisation took.
		sdkInitStartTime = System.currentTimeMillis();
		LogUtils.w("yqfm sdk start init");
		this.mActivity = context;
		startCheckGameActivity();
		// The work is posted rather than run inline, so it starts after the current main-thread
		// message even when init is called on the main thread.
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The preferences are created here, so they stay null until init has run.
				preferences = context.getSharedPreferences("sp_yqfm_config", Context.MODE_PRIVATE);
				int flag = DevelopInfoUtils.getInstance().getReqPermission();
				boolean isHasSplash = DevelopInfoUtils.getInstance().isHasSplash();
				// 判断是否在闪屏界面申请了权限
				if (flag == 1 && !isHasSplash) {
					// Permissions are asked for only when the config flag is 1 and no splash
					// screen exists; in every other case the SDK initialises at once.
					requestPermission(flag);
				} else {
					Log.i("yqfm sdk ==> ", isHasSplash ? "已在闪屏界面申请权限了"
							: "渠道sdk 已有权限申请功能");
					initSDK();
				}
			}
		});
	}

	/**
	 * Flag 1 checks only the SDK's own permission list, and any other flag checks the full list.
	 * With nothing denied the SDK initialises at once; if the user grants, it initialises; if the
	 * user denies, requestPermissionAgain asks one more time.
	 */
	private void requestPermission(int flag) {
		List<String> deniedPermissionList;
		if (flag == 1) {
			deniedPermissionList = PermissionUtils.getYQFMDeniedPermissions();
		} else {
			deniedPermissionList = PermissionUtils.getDeniedPermissions();
		}
		if (deniedPermissionList != null && deniedPermissionList.size() > 0) {
			if (deniedPermissionList.size() > 0) {
				PermissionHelper.request(mActivity, new PermissionHelper.OnPermissionGrantedListener() {
					@Override
					public void onPermissionGranted() {
						initSDK();
					}
				}, new PermissionHelper.OnPermissionDeniedListener() {

					@Override
					public void onPermissionDenied(List<String> deniedPermissionList) {
						if (deniedPermissionList == null
								|| deniedPermissionList.size() < 0) {
							initSDK();
						} else {
							requestPermissionAgain(deniedPermissionList);
						}

					}
				}, deniedPermissionList.toArray(new String[deniedPermissionList.size()]));
			} else {
				initSDK();
			}
		} else {
			Log.i("yqfm sdk ==> ", "所有权限，用户已经授权，可以直接初始化sdk");
			initSDK();
		}
	}

	/**
	 * 再次申请被拒绝的权限，仍被拒绝则显示关闭游戏的对话框
	 */
	private void requestPermissionAgain(List<String> deniedPermissions) {
		// A second grant initialises the SDK; a second denial shows the close-game dialog, and
		// initSDK is not called on that path.
		PermissionHelper.requestAgain(mActivity, new PermissionHelper.OnPermissionGrantedListener() {
			@Override
			public void onPermissionGranted() {
				initSDK();
			}
		}, new PermissionHelper.OnPermissionDeniedListener() {
			@Override
			public void onPermissionDenied(List<String> deniedPermissionList) {
				Log.w("yqfm sdk ==> ", "requestPermissionAgain -> onPermissionDenied");
				if (deniedPermissionList == null || deniedPermissionList.size() < 0) {
					Log.w("yqfm sdk ==> ", "被拒绝的权限为空，开始初始化SDK");
					initSDK();
				} else {
					Log.w("yqfm sdk ==> ", "再次申请权限，任然有被拒绝的权限，将显示关闭游戏的对话框");
					PermissionDialogHelper.showCloseDialogRefusePermission(mActivity);
				}
			}
		}, deniedPermissions.toArray(new String[deniedPermissions.size()]));
	}

	/**
	 * 游戏是否配置在闪屏界面申请权限
	 * @param activity
	 */
	public void showWarningSystemDialogPermissionDialog(Activity activity) {
		// When a splash screen is configured, this only moves on to the game activity; otherwise
		// it initialises the SDK directly.
		LogUtils.w("isHasSplash:" + DevelopInfoUtils.getInstance().isHasSplash());
		if (DevelopInfoUtils.getInstance().isHasSplash()) {
			ActivityUtils.jumpGameActivity(activity);
		} else {
			initSDK();
		}
	}

	/**
	 * 初始化SDK逻辑
	 */
	private void initSDK() {
		// Networking runs before the plugins, and each step catches its own exceptions, so a
		// network failure does not stop the plugins from loading.
		netWorking();
		loadPlugin();
	}
	
	private void startCheckGameActivity() {
		try {
			YQFMCheckUtils.getInstance().setApiList("init");
			YQFMCheckUtils.getInstance().checkGameActivity(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void netWorking() {
		try {
			// If posting device info throws, the URL fetch is skipped, because both share one try
			// block.
			new YQPostDeviceInfo(mActivity).postToService();
			new UrlUtils().getAllUrls();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadPlugin() {
		try {
			LogUtils.i("start load channel plugin info");
			// The plugins start in this fixed order inside one try block, so an exception in one
			// skips every plugin after it.
			YQFMPush.getInstance().init();
			YQFMUser.getInstance().init();
			YQFMPay.getInstance().init();
			YQFMShare.getInstance().init();
			YQFMIdentify.getInstance().init();
			YQFMAnalytics.getInstance().init();
			YQFMDownload.getInstance().init();
			YQFMWithdraw.getInstance().init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 主线程调用代码
	 * @param runnable
	 */
	public void runOnMainThread(Runnable runnable) {
		// The handler path is used whenever the field is set; the activity path is used only when
		// it is not.
		if (mainThreadHandler != null) {
			mainThreadHandler.post(runnable);
		}else if (mActivity != null) {
			mActivity.runOnUiThread(runnable);
		}
	}

	public Activity getContext() {
		return mActivity;
	}
	
	/**
	 * 统一Result
	 */
	public void onResult(int code, String msg) {
		// Passes a generic code and message to every listener.
		for (IYQFMSDKListener listener : listeners) {
			listener.onResult(code, msg);
		}
	}

	public void onInitResult(InitResult result) {
		// The first call only stores the result. The second and later calls log the elapsed time
		// and notify listeners; for example, 2350 ms is logged as "2秒350".
		if(initResult == null){
			initResult = result;
		}else{
			long sdkInitEndTime = System.currentTimeMillis();
			LogUtils.w("sdk 初始化 耗时", ((sdkInitEndTime - sdkInitStartTime) / 1000) + "秒" + (sdkInitEndTime - sdkInitStartTime) % 1000);
			LogUtils.i("初始化回调");
			for (IYQFMSDKListener listener : listeners) {
				listener.onInitResult(result);
			}
		}
	}

	public void onLoginResult(String result) {
		// The login result goes to verification only when auth is on; otherwise nothing happens.
		if(isAuth()){
			YQFMVerify.auth(result);
		}
	}

	public void onLogout() {
		// The anti-addiction timer stops before listeners hear about the logout.
		YQFMAntiAddiction.getInstance().stopTimer();
		for (IYQFMSDKListener listener : listeners) {
			listener.onLogout();
		}
	}

	public void onAuthResult(UToken token) {
		// On success the uid and token are stored and identity info is requested; on failure only
		// the failure is reported. Listeners are told in both cases.
		if (token.isSuc()) {
			YQFMAnalyticsUtils.reportFunInvoked(YQFMAnalyticsUtils.ADDATA_TYPE_SDKLOGINSUC);
			uid = token.getUid();
			this.tokenData = token;
			LogUtils.i("UToken详情", "uid:" + token.getUid());
			YQFMIdentify.getInstance().getIdentifyInfo();
		} else {
			YQFMAnalyticsUtils.reportFunInvoked(YQFMAnalyticsUtils.ADDATA_TYPE_SDKLOGINFAIL);
		}

		for (IYQFMSDKListener listener : listeners) {
			listener.onAuthResult(token);
		}
	}
	
	public void onPayResult(PayResult result) {
		// The payment event is reported on every call; the analytics extension is empty when the
		// result is null.
		YQFMAnalyticsUtils.reportFunInvoked("CHANNEL_PAYSUC");
		if(YQFMAnalytics.getInstance().isSupport("paySuccess")){
			YQFMAnalytics.getInstance().paySuccess(result != null ? result.getExtension() : "");
		}
		for (IYQFMSDKListener listener : listeners) {
			listener.onPayResult(result);
		}
	}

	public void onExitResult() {
		// If any listener throws, the listeners after it are skipped and the app goes to the home
		// screen, finishes all activities and exits. The process exits even if those steps fail.
		try {
			for (IYQFMSDKListener listener : listeners) {
					listener.onExitResult();
			}
		} catch (Exception e) {
			try {
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				home.addCategory(Intent.CATEGORY_HOME);
				getInstance().getContext().startActivity(home);
				ActivityUtils.finishAllActivities();
				System.exit(0);
			} catch (Exception e1) {
				e1.printStackTrace();
				System.exit(0);
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each lifecycle forwarder records its API name with the check utility and then calls
		// every registered callback in order.
		YQFMCheckUtils.getInstance().setApiList("onActivityResult");
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void onBackPressed() {
		YQFMCheckUtils.getInstance().setApiList("onBackPressed");
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onBackPressed();
			}
		}
	}

	public void onCreate() {
		YQFMCheckUtils.getInstance().setApiList("onCreate");
		if(activityCallbacks != null){
			for (IActivityCallback callback : activityCallbacks) {
				callback.onCreate();
			}
		}
	}

	public void onStart() {
		YQFMCheckUtils.getInstance().setApiList("onStart");
		if(activityCallbacks != null){
			for (IActivityCallback callback : activityCallbacks) {
				callback.onStart();
			}
		}
	}

	public void onPause() {
		YQFMCheckUtils.getInstance().setApiList("onPause");
		if(activityCallbacks != null){
			for (IActivityCallback callback : activityCallbacks) {
				callback.onPause();
			}
		}
	}


	public void onResume() {
		YQFMCheckUtils.getInstance().setApiList("onResume");
		if(activityCallbacks != null){
			for (IActivityCallback callback : activityCallbacks) {
				callback.onResume();
			}
		}
	}

	public void onNewIntent(Intent newIntent) {
		YQFMCheckUtils.getInstance().setApiList("onNewIntent");
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onNewIntent(newIntent);
			}
		}
	}

	public void onStop() {
		YQFMCheckUtils.getInstance().setApiList("onStop");
		if(activityCallbacks != null){
			for (IActivityCallback callback : activityCallbacks) {
				callback.onStop();
			}
		}
	}

	public void onDestroy() {
		YQFMCheckUtils.getInstance().setApiList("onDestroy");
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onDestroy();
			}
		}
	}

	public void onRestart() {
		YQFMCheckUtils.getInstance().setApiList("onRestart");
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onRestart();
			}
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		YQFMCheckUtils.getInstance().setApiList("onConfigurationChanged");
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onConfigurationChanged(newConfig);
			}
		}
	}

	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		YQFMCheckUtils.getInstance().setApiList("onConfigurationChanged");
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onRequestPermissionsResult(requestCode,
						permissions, grantResults);
			}
		}
	}

	@SuppressLint("NewApi")
	public void appCreate(Application application) {
		// A null application is logged and ignored, so no listener gets creation.
		if (application == null) {
			Log.e("YQFMSDK >>>>>>> ", "application 不能为空");
			return;
		}
		onAppCreate(application);
	}

	public void setIsDenyEmulator(int isDeny) {
		// Any non-zero value blocks emulators; only 0 allows them.
		this.mIsDenyEmulator = (0 == isDeny ? false : true);
	}

	public boolean isDenyEmulator() {
		return mIsDenyEmulator;
	}

	public List<String> getChannelPermission(){
        // Asks the permission plugin twice: once for the log and once for the return value.
        LogUtils.w("channel need permissions",YQFMPermission.getInstance().channelNeedPermssion());
        return YQFMPermission.getInstance().channelNeedPermssion();
    }
}
