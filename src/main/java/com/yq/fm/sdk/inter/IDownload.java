package com.yq.fm.sdk.inter;

/**
 * Download plugin with plugin type id 6.
 */
public interface IDownload extends IPlugin{
	
	int PLUGIN_TYPE = 6;

	/**
	 * 单机下载插件
	 * @param url  下载地址
	 * @param isHorizontalScreen 是否横屏
     * @param isDownload 是否开启下载
     */
	void download(String url,boolean isHorizontalScreen,boolean isDownload);
	
}
