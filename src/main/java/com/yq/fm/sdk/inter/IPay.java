/*
 * Payment plugin contract, plugin type 2, that pays for a PayParams and supplies an order
 * extension string.
 */
package com.yq.fm.sdk.inter;

import com.yq.fm.sdk.bean.PayParams;

public interface IPay extends IPlugin
{
	int PLUGIN_TYPE = 2;

	void pay(PayParams params);

	String getOrderExtension();
}
