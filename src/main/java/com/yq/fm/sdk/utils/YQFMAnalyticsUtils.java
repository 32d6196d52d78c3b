/*
 * Holds the event-type names used for reporting, fills a parameter map with app, channel, device
 * and SDK details, and keeps a one-time activation flag per app id in SharedPreferences.
 * readActivatioRecord both reads and sets that flag, so the first call for an app id returns false
 * and every later call returns true.
 */
package com.yq.fm.sdk.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.constant.YQFMConstants;

import java.util.Map;

public class YQFMAnalyticsUtils {
	
	/**
	 * Built from an upper-cased prefix, so this one equals "YQFMSDK_APPACTIV"; the other SDK
	 * constants follow the same pattern.
	 */
	public static final String ADDATA_TYPE_SDKAPPACTIV = "yqfm".toUpperCase()+"SDK_APPACTIV";
	public static final String ADDATA_TYPE_SDKLOGINAPI = "yqfm".toUpperCase()+"SDK_LOGINAPI";
	public static final String ADDATA_TYPE_SDKLOGINSUC = "yqfm".toUpperCase()+"SDK_LOGINSUC";
	public static final String ADDATA_TYPE_SDKLOGINFAIL = "yqfm".toUpperCase()+"SDK_LOGINFAIL";
	public static final String ADDATA_TYPE_SDKORDERAPI = "yqfm".toUpperCase()+"SDK_ORDERAPI";
	public static final String ADDATA_TYPE_SDKORDERSUC = "yqfm".toUpperCase()+"SDK_ORDERSUC";
	public static final String ADDATA_TYPE_SDKORDERFAIL = "yqfm".toUpperCase()+"SDK_ORDERFAIL";
	public static final String ADDATA_TYPE_SDKSUBMIT = "yqfm".toUpperCase()+"SDK_SUBMIT";
	
	/**
	 * Channel event names carry no SDK prefix.
	 */
	public static final String ADDATA_TYPE_CHANNELLOGINFAIL = "CHANNEL_LOGINFAIL";
	public static final String ADDATA_TYPE_CHANNELPAYFAIL = "CHANNEL_PAYFAIL";
	public static final String ADDATA_TYPE_CHANNELPAYSUC = "CHANNEL_PAYSUC";
	
	/**
	 * 应用激活类型时记录激活状态
	 */
	public static void reportFunInvoked(final String adDataType){
		// The && short-circuits, so readActivatioRecord, which writes the flag on its first run,
		// is reached only for the activation type. A null adDataType throws NullPointerException.
		if(adDataType.equals(ADDATA_TYPE_SDKAPPACTIV) && readActivatioRecord()){
		}
	}

	/**
	 * Fills the caller's map in place and returns that same map. The ""+ concatenations turn a
	 * null value into "null". If any step throws, filling stops there and the entries already
	 * added stay.
	 */
	public static Map<String, String> getADBaseParams(Map<String, String> params){
		try {
			params.put("appID", ""+DevelopInfoUtils.getInstance().getAppID());
			params.put("channelID", ""+DevelopInfoUtils.getInstance().getCurrChannel());
			params.put("logicChannelID", ""+YQFMSDK.getInstance().getLogicChannel());
			params.put("imei", PhoneUtils.getPhoneIMEI(YQFMSDK.getInstance().getApplication()));
			params.put("mac", PhoneUtils.getPhoneMAC(YQFMSDK.getInstance().getApplication()));
			params.put("sdkVersionCode", DevelopInfoUtils.getInstance().getSDKVersionCode());
			params.put("sdkVersionName", DevelopInfoUtils.getInstance().getSDKVersionName());
			params.put("versionCode", ""+YQFMSDK.getInstance().getVersionCode());
			params.put("subID", ""+YQFMSDK.getInstance().getSubId());
			params.put("from", "yqfm".toUpperCase()+"SDK_CLIENT");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static boolean readActivatioRecord(){
    	 SharedPreferences sharedPreferences = YQFMSDK.getInstance().getApplication().
    			 getSharedPreferences(YQFMConstants.SP_FILE_REPORT_FUNINVOKED, Activity.MODE_PRIVATE);  
 	     // The key joins "appid" with the app id, so each app id has its own flag, defaulting to
 	     // false.
 	     boolean activationRecorded = sharedPreferences.getBoolean("appid"+DevelopInfoUtils.getInstance().getAppID(), false);
 	     if(activationRecorded == false){
 	    	 SharedPreferences.Editor editor = sharedPreferences.edit();
 	    	 editor.putBoolean("appid"+DevelopInfoUtils.getInstance().getAppID(), true);
 	    	 // commit writes to disk at once, so the flag is stored before this method returns the
 	    	 // earlier value.
 	    	 editor.commit();
 	     }
 	     return activationRecorded;
	}
}
