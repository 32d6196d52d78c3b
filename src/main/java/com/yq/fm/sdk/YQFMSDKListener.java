/*
 * Gives a default listener in which each callback only records its own name with
 * YQFMCheckUtils.setApiList and does nothing else. Because the class is public and not final, a
 * game can extend it and override only the callbacks it needs.
 */
package com.yq.fm.sdk;

import com.yq.fm.sdk.bean.InitResult;
import com.yq.fm.sdk.bean.PayResult;
import com.yq.fm.sdk.bean.UToken;
import com.yq.fm.sdk.inter.IYQFMSDKListener;
import com.yq.fm.sdk.utils.YQFMCheckUtils;

public class YQFMSDKListener implements IYQFMSDKListener {

	@Override
	public void onResult(int code, String msg) {
		YQFMCheckUtils.getInstance().setApiList("onResult");
	}

	@Override
	public void onInitResult(InitResult result) {
		YQFMCheckUtils.getInstance().setApiList("onInitResult");
	}

	@Override
	public void onLogout() {
		YQFMCheckUtils.getInstance().setApiList("onLogout");
	}

	@Override
	public void onAuthResult(UToken authResult) {
		YQFMCheckUtils.getInstance().setApiList("onAuthResult");
	}

	@Override
	public void onPayResult(PayResult result) {
		YQFMCheckUtils.getInstance().setApiList("onPayResult");
	}

	@Override
	public void onExitResult() {
		YQFMCheckUtils.getInstance().setApiList("onExitResult");
	}

}
