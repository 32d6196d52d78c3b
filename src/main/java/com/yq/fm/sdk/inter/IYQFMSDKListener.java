/*
 * Callbacks through which SDK outcomes are reported: a general result code with a message, init
 * results, the auth token, payment results, and logout and exit notices.
 */
package com.yq.fm.sdk.inter;

import com.yq.fm.sdk.bean.InitResult;
import com.yq.fm.sdk.bean.PayResult;
import com.yq.fm.sdk.bean.UToken;

public interface IYQFMSDKListener
{
	/**
	 * @param resultCode 结果码
	 * @param message 信息描述
	 */
	void onResult(int resultCode, String message);
	
	void onInitResult(InitResult initResult);
	
	void onAuthResult(UToken uToken);
	
	void onPayResult(PayResult payResult);
    
	void onLogout();
	
	void onExitResult();
}
