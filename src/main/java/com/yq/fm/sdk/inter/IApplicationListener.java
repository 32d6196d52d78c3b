/*
 * Application-level hooks for creation, configuration changes and base-context attachment, each
 * named as a proxied call.
 */
package com.yq.fm.sdk.inter;

import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener
{
	void onProxyCreate();

	void onProxyConfigurationChanged(Configuration newConfig);
	
	void onProxyAttachBaseContext(Context newContext);

}
