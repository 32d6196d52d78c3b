/*
 * Declares the three methods the verification page can call on its Java host.
 */
package com.yq.fm.sdk.identify;

import android.webkit.JavascriptInterface;

public interface JSInterface {
	@JavascriptInterface
	public void analyzeFromH5(final String params);

	@JavascriptInterface
	public void closeWindow();

	@JavascriptInterface
	public void closeFCMWindow();
}
