package com.yq.fm.sdk.inter;

/**
 * Base of every plugin interface; callers should check isSupportMethod before calling an optional
 * feature.
 */
public interface IPlugin
{
	/**
	 * 渠道SDK实现了相应的接口或者某个插件功能
	 * @param methodName 方法名称
	 * @return true表示此插件实现了methodName对应的功能
	 */
	boolean isSupportMethod(String methodName);
}
