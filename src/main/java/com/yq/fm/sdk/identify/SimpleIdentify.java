/*
 * Implements the SDK's identify interface by opening the verification WebView at the configured
 * URL and by reading adult and verified flags from the SDK's IdentifyInfo. Two callbacks are empty
 * and every method name is reported supported.
 */
package com.yq.fm.sdk.identify;

import android.content.Context;
import android.content.Intent;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.inter.IEventStringCallBack;
import com.yq.fm.sdk.inter.IIdentify;
import com.yq.fm.sdk.utils.LogUtils;

public class SimpleIdentify implements IIdentify {
	private Context context;
	
	public SimpleIdentify(Context context) {
		this.context = context;
	}
	
	@Override
	public boolean isSupportMethod(String methodName) {
		// Answers true for any name, including null.
		return true;
	}
	
	@Override
	public void realNameAuthentication(final IEventStringCallBack callBack) {
	} 
	
	@Override
	public void noticeChannelIdentifyInfo(String jsonString) {
	}

	@Override
	public void identify() {
		LogUtils.d("开始实名认证", "url:" + YQFMSDK.getInstance().getURL(YQFMConstants.KEY_READNAME_URL));
    	// No "fcm2" extra is set, so the screen runs in its payment mode.
    	Intent intent = new Intent(context, HWGameIDActivity.class);
		intent.putExtra("url",YQFMSDK.getInstance().getURL(YQFMConstants.KEY_READNAME_URL));
		context.startActivity(intent);
	}

	@Override
	public boolean isAudlt() {

		// Returns false while no IdentifyInfo has been loaded.
		return YQFMSDK.getInstance().getIdentifyInfo() == null ? false :YQFMSDK.getInstance().getIdentifyInfo().getIsAdult();
	}

	@Override
	public boolean isIdentify() {

		// Reads the flag that HWGameIDActivity stores in createTime after a check.
		return YQFMSDK.getInstance().getIdentifyInfo() == null ? false :YQFMSDK.getInstance().getIdentifyInfo().getCreateTime();
	}
}
