package com.yq.fm.sdk.http;

/**
 * A name with its value, each read through its own getter.
 */
public interface NameValuePair {
	/**
	 * @return The name.
	 */
	public String getName();

	/**
	 * @return The value.
	 */
	public String getValue();
}
