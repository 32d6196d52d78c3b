/*
 * Checks how the host app has set up the SDK and records which SDK calls, callbacks and lifecycle
 * methods have run. The manifest checks read the package's PackageInfo for requested permissions,
 * declared activities and the launch activity's launch mode, and log each missing item. setApiList
 * stores each name once, with the time of its first call, in apiList and apiTimeList. The first
 * recorded onResume runs an init-order check and loads names saved by earlier runs into
 * apiOldList. checkApiList turns both lists into a name-to-"1"/"0" map for YQFMSDKDefaultSDK, and
 * background threads save the names to SharedPreferences.
 */
package com.yq.fm.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.adapter.ActivityCallbackAdapter;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.helper.AlertDialogHelper;
import com.yq.fm.sdk.impl.YQFMSDKDefaultSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class YQFMCheckUtils {
	
	/**
	 * Created lazily by getInstance on its first call; building it also registers the pause
	 * callback set up in the constructor.
	 */
	private static YQFMCheckUtils instance = null;
	// Copy-on-write lists: the load and save threads read and change them while the main thread
	// records calls.
	public List<String> apiList = new CopyOnWriteArrayList<String>();
	/**
	 * Names loaded from SharedPreferences by readApiStatus; a name in either this list or apiList
	 * counts as already called.
	 */
	private List<String> apiOldList = new CopyOnWriteArrayList<String>();
	/**
	 * Time in milliseconds of each name's first recording; setApiList writes it and checkApiTime
	 * reads it.
	 */
	public Map<String,Long> apiTimeList = new HashMap<String,Long>();
	
	public static YQFMCheckUtils getInstance(){
		if (instance == null) {
			instance = new YQFMCheckUtils();
		}
		return instance;
	}
	
	public YQFMCheckUtils() {
		// Saving on each pause persists the names recorded so far, so a later run that reads them
		// back in readApiStatus treats them as already called.
		YQFMSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){
            @Override
            public void onPause() {
                super.onPause();
                saveApiStatus();
            }
        });
	}

    /**
     * 检查权限
     */
    public boolean checkPermission() {
        boolean isAllPermission = true;
        try {
            String packageName = YQFMSDK.getInstance().getApplication().getPackageName();
            PackageInfo pack = YQFMSDK.getInstance().getApplication().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            String[] permissionStrings = pack.requestedPermissions;
            LogUtils.e("Permissions Check",">>>>>>>>>Checking Permission start>>>>>>>>");
            // requestedPermissions is null when the manifest requests no permissions; every SDK
            // permission is then missing.
            List<String> permissionList = permissionStrings == null ? new ArrayList<String>() : Arrays.asList(permissionStrings);
            // Names are matched as exact strings, and every missing permission is logged rather
            // than stopping at the first one.
            for (String permission : YQFMConstants.SDK_PERMISSIONS) {
                if(!permissionList.contains(permission)){
                    isAllPermission = false;
                    LogUtils.e("Check Permissions ", "\"" + permission + "\" isn\'t configed!");
                }
            }
            LogUtils.e("Permissions Check ","<<<<<<<<Check  Permission end<<<<<<<<");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            isAllPermission = false;
        }
        return isAllPermission;
    }

    /**
     * 检查必要的Activity
     */
    public boolean checkActivitys() {
        boolean isAllActivity = true;
        try {
            String packageName = YQFMSDK.getInstance().getApplication().getPackageName();
            PackageInfo pack = YQFMSDK.getInstance().getApplication().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activityInfos = pack.activities;
            List<String> activityNames = new ArrayList<String>();

            // Collects the declared names so that each required activity can be looked up with
            // contains below.
            for (ActivityInfo activityInfo : activityInfos) {
                activityNames.add(activityInfo.name);
            }
            LogUtils.e("Acitivtys Check ",">>>>>>>>Checking Acitivtys config start>>>>>>>>");
            for (String activityName : YQFMConstants.SDK_ACTIVITYS) {
                if(!activityNames.contains(activityName)){
                    isAllActivity = false;
                    LogUtils.e("Acitivtys Check ","\"" + activityName + "\"isn\'t configed, it must be configed");
                }
            }
            LogUtils.e("Acitivtys Check ","<<<<<<<Check Acitivtys config end<<<<<<<<");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            isAllActivity = false;
        }
        return isAllActivity;
    }


    /**
     * 检查游戏总入口Activity是否满足条件
     * */
    public void checkGameActivity(Activity activity) {

        List<Integer> ignoreChannelIDList = Arrays.asList(YQFMConstants.IGNORE_CHANNELIDS); 
        // The check runs only for channels listed in IGNORE_CHANNELIDS; any other channel logs and
        // returns here.
        if(!ignoreChannelIDList.contains(DevelopInfoUtils.getInstance().getCurrChannel())){
        	Log.w("yqfm sdk ==> ","channel("+DevelopInfoUtils.getInstance().getCurrChannel()+") 不需要检查Activity");
        	LogUtils.w("channel("+DevelopInfoUtils.getInstance().getCurrChannel()+") 不需要检查Activity");
        	return;
        }
    	
        boolean isMainActivity = isMainActivity(activity);
        boolean isSingleTask = checkLaunchModel(activity);
        // Both conditions must hold: the activity is the launcher activity and it is declared
        // singleTask. Otherwise the error is logged and a dialog appears 1500 ms later.
        if (isMainActivity && isSingleTask) {
        } else {
            LogUtils.e("launch Activity检查", activity.getClass().getName()
                    + "该Activity没按文档设置");
            displayDialog("launch Activity检查", activity.getClass().getName()
                    + "该Activity没按文档设置", 1500);
        }
    }

        /**
         * Compares the runtime class name with the launcher activity name from ActivityUtils; a
         * null activity gives false.
         */
        private boolean isMainActivity(Activity activity){
            boolean isMain = false;
            LogUtils.e("Launch activity Check",">>>>>>>>>Checking launch activity start>>>>>>>>");
            if (activity == null) {
                LogUtils.e("activity 为空");
                LogUtils.e("Launch activity Check","<<<<<<<Checking launch activity end<<<<<<<");
            } else {
                String launchActivity = ActivityUtils
                        .getLauncherActivity();
                Log.w("yqfm sdk ==> ","launchActivity:"+launchActivity);
                if (activity.getClass().getName().equals(launchActivity)) {
                    LogUtils.e("Launch activity Check","<<<<<<<Checking launch activity end<<<<<<<");
                    isMain = true;
                } else {
                    LogUtils.e(activity.getClass() + "判断", activity.getClass()
                            + "不是 launch activity");
                    LogUtils.e("Launch activity Check","<<<<<<<Checking launch activity end<<<<<<<");
                }
            }
            return isMain;
        }
        /**
         * Finds the manifest entry whose name equals the class name. Returns true only when that
         * entry exists and its launchMode is LAUNCH_SINGLE_TASK; no match, another mode or any
         * exception gives false.
         */
        private boolean checkLaunchModel(Activity activity) {
            try {
                LogUtils.e("LaunchModel Check",">>>>>>>>>Checking launchModel start>>>>>>>>");
                String packageName = YQFMSDK.getInstance().getApplication().getPackageName();
                PackageInfo pack = YQFMSDK.getInstance().getApplication().getPackageManager()
                        .getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

                ActivityInfo[] activityInfos = pack.activities;
                ActivityInfo targetActivityInfo = null;
                for (ActivityInfo activityInfo : activityInfos) {
                    if(activityInfo.name.equals(activity.getClass().getName())){
                        targetActivityInfo = activityInfo;
                        break;
                    }
                }

                if (targetActivityInfo != null && targetActivityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                    LogUtils.e("LaunchModel Check","<<<<<<<Checking launchModel end<<<<<<<");
                    return true;
                }
                LogUtils.e("LaunchMode", "singleTask！请正确配置");
            } catch (Exception e) {
                e.printStackTrace();
            } 
            LogUtils.e("LaunchModel Check","<<<<<<<Checking launchModel end<<<<<<<");
            return false;
        }
	/**
	 * 记录各生命周期、接口的调用及其时间戳
	 * @param api 各接口
	 * */
	public void setApiList(String api) { 
		// Each name is recorded once per run. If it is already in apiList or apiOldList, nothing
		// happens: the first timestamp is kept and the triggers below do not fire again.
		if (!apiList.contains(api) && !apiOldList.contains(api)) {
			apiList.add(api);
			apiTimeList.put(api, getCurrentDate());
			 // onResume has just been timestamped, so checkApiTime can compare against it.
			 // readApiStatus is called only here, so apiOldList stays empty until the first
			 // onResume and then fills asynchronously.
			 if (api.equals("onResume")) {
		        	checkApiTime();
		        	readApiStatus();
		     }
			 // The exit callback is saved at once by appending to the stored string, without
			 // waiting for the next full save.
			 if ("onExitResult".equals(api)) {
				 saveApiStatus(api);
			 }
		}
	}
	private Long getCurrentDate() {
		return System.currentTimeMillis();
	}
	/**
	 * 检查必须接口
	 * */
	public boolean checkApiList() {
		// Maps every checked name to "1" when it was called in this or an earlier run, and to "0"
		// when it was not.
		Map<String, String> apiData = new HashMap<String, String>();
		boolean isAll = true;
		String[] cpApiList = { "init", "login", "logout","submitExtraData","exit" };
		for (String api : cpApiList) {
			if (!apiList.contains(api) && !apiOldList.contains(api)) {
				LogUtils.e("接口检查", api + "接口还没调用,请检查是否正确接入！");
				isAll = false;
				apiData.put(api, "0");
			}else{
				apiData.put(api, "1");
			}
		}

		// Callback names are reported in the map, but a missing callback does not make the result
		// false.
		String[] callApiList = { "onInitResult", "onAuthResult", 
				"onLogout", "onExitResult", "onPayResult" };
		for (String api : callApiList) {
			if (!apiList.contains(api) && !apiOldList.contains(api)) {
				LogUtils.e("接口检查", api + "接口还没调用,请检查是否正确接入！");
				apiData.put(api, "0");
			}else{
				apiData.put(api, "1");
			}
		}
		
		// ActivityLifeCycle的相关检测
		String[] lifeCycleApiList = { "onCreate",  "onStart",  "onResume",  "onPause",   "onStop",  "onRestart", 
										"onNewIntent", "onBackPressed" , "onActivityResult", "onConfigurationChanged" };
		for (String api : lifeCycleApiList) {
		   // onConfigurationChanged and onBackPressed always map to "1" and never make the result
		   // false.
		   if (!apiList.contains(api) && !apiOldList.contains(api) && !api.equals("onConfigurationChanged") && !api.equals("onBackPressed")) {
			   LogUtils.e("接口检查", api + "接口还没调用,请检查是否正确接入！");
				isAll = false;
				apiData.put(api, "0");
			}else{
				apiData.put(api, "1");
			}
		}
		
		// Starts saving before the map is handed on, so the merged call list is stored even when
		// checks fail.
		saveApiStatus();
		YQFMSDKDefaultSDK.getInstance().checkAllApi(apiData);
		return isAll;
	}
	/**
	 * 检测初始化时机，init需早于onStart、onResume
	 * */
	public void checkApiTime() {
		// Example: init at 1000, onStart at 1200 and onResume at 1300 passes. With init at 1500
		// and onStart at 1200, the onStart test fails, one dialog is shown and the onResume test
		// is skipped.
		Long initTime = 0l;
		if (apiTimeList.containsKey("init")) {
			initTime = apiTimeList.get("init");
		} else {
			// Without a recorded init there is no time to compare against, so a dialog is shown
			// and the method stops.
			LogUtils.e("yqfm".toUpperCase() + "SDK_init", "onResume结束，但没执行sdk的init、onCreate！");
			displayDialog("生命周期提示", "生命周期接入不正确：onResume在sdk的init、onCreate之前执行", 1500);
			return;
		}
		
		if (apiTimeList.containsKey("onStart")) {
			if (initTime > apiTimeList.get("onStart")) {
				LogUtils.e("yqfm".toUpperCase() + "SDK_init", "sdk的init、onCreate接口不能迟于onStart");
				displayDialog("生命周期提示", "生命周期接入不正确：sdk的init、onCreate接口不能迟于onStart", 1500);
				return;
			}
		}
		if (apiTimeList.containsKey("onResume")) {
			if (initTime > apiTimeList.get("onResume")) {
				LogUtils.e("yqfm".toUpperCase() + "SDK_init", "sdk的init、onCreate接口不能迟于onResume");
				displayDialog("生命周期提示", "生命周期接入不正确：sdk的init、onCreate接口不能迟于onResume", 1500);
				return;
			}
		}
		Log.d("yqfm".toUpperCase() + "SDK_init", "初始化的时间点正确！");
	}
	private void displayDialog (final String title, final String errorMsg, int time) {
		// new Handler() binds to the calling thread's Looper and throws if that thread has none.
		// The dialog therefore runs on the caller's thread after time milliseconds.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AlertDialogHelper.apiError(title, errorMsg);
			}
		}, time);
	}
	/**
	 * 是否显示SDK检测弹框
	 * */
	public static boolean showApiCheckDialog() {
		int channelId = DevelopInfoUtils.getInstance().getCurrChannel();
		int isCheck = DevelopInfoUtils.getInstance().getSdkCheck();
        // True for the virtual channel whatever sdkCheck holds, and true for any nonzero sdkCheck
        // on any channel.
        if (channelId == YQFMConstants.CODE_VIRTUAL_CHANNEL_NUM || isCheck != 0) {
        	return true;
        }
        return false;
	
	 }
	//读取已保存的检测信息
	private void readApiStatus() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses the same preferences file and key as both save methods; the value holds the
				// names joined by commas.
				SharedPreferences sp = YQFMSDK.getInstance().getApplication().getSharedPreferences("AllApiStatus", Context.MODE_PRIVATE);
				String apiListStr = sp.getString("apiStatus", null);
				if (apiListStr != null) {
					String[] apiArr = apiListStr.split(",");
					List<String> apiLs = Arrays.asList(apiArr);
					// These names join the ones that setApiList and checkApiList test alongside
					// apiList.
					apiOldList.addAll(apiLs);
				}
			}
		}).start();
	}
	//保存所有接口调用信息，下次启动不用再重新检测
	private void saveApiStatus() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = YQFMSDK.getInstance().getApplication().getSharedPreferences("AllApiStatus", Context.MODE_PRIVATE);
				// Removes names recorded in this run from the old list, so the joined string holds
				// each name once. Example: apiList [init, login] and apiOldList [login, exit] give
				// "init,login,exit".
				for (String newapi : apiList) {
					if (apiOldList.contains(newapi)) {
						apiOldList.remove(newapi);
					}
				}
				List<String> apiLs = new ArrayList<String>();
				apiLs.addAll(apiList);
				apiLs.addAll(apiOldList);
				StringBuilder sBuilder = new StringBuilder();
				for (String api : apiLs) {
					sBuilder.append(api+",");
				}
				String apiStatus = sBuilder.toString();
				// Drops the comma appended after the last name.
				String apiVal = apiStatus.substring(0, apiStatus.length()-1);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("apiStatus", apiVal);
				// commit writes synchronously, which is acceptable here because this runs on a
				// worker thread.
				editor.commit();
			}
		}).start();
	}
	//保存退出信息；
	private void saveApiStatus(final String api) {
		if (!TextUtils.isEmpty(api)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					SharedPreferences sp = YQFMSDK.getInstance().getApplication().getSharedPreferences("AllApiStatus", Context.MODE_PRIVATE);
					String oldStr = sp.getString("apiStatus", null);
					// Presence is tested with String.contains on the whole joined string, not name
					// by name. Example: "init,login" becomes "init,login,onExitResult".
					if (TextUtils.isEmpty(oldStr)|| !oldStr.contains(api)) {//如果退出信息没存，则存起来
						if (TextUtils.isEmpty(oldStr)) {
							oldStr = api;
						} else if (oldStr.endsWith(",")) {//如果最后有逗号，就不用重新加了
							oldStr += api;
						} else {
							oldStr = oldStr + "," + api;
						}
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("apiStatus", oldStr);
						editor.commit();
					} 
				}
			}).start();
		}
	}
}
