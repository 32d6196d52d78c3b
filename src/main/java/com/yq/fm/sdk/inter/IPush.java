/*
 * Push plugin contract, plugin type 3, for starting and stopping push, adding and removing tags
 * and an alias, and scheduling a notification described by a string.
 */
package com.yq.fm.sdk.inter;

public interface IPush extends IPlugin {

	int PLUGIN_TYPE = 3;

	/**
	 * 开启推送
	 */
	void startPush();

	/**
	 * 停止推送
	 */
	void stopPush();

	/**
	 * 添加标签
	 */
	void addTags(String... tag);

	/**
	 * 删除标签
	 */
	void removeTags(String... tag);

	/**
	 * 设置别名
	 */
	void addAlias(String alias);

	/**
	 * 删除别名
	 */
	void removeAlias(String alias);

	void scheduleNotification(String ext);
}
