/*
 * Share plugin contract, plugin type 4, that shares content described by a ShareParams.
 */
package com.yq.fm.sdk.inter;

import com.yq.fm.sdk.bean.ShareParams;

public interface IShare extends IPlugin
{
	int PLUGIN_TYPE = 4;

	void share(ShareParams params);
}
