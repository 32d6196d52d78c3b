/*
 * Account plugin contract, plugin type 1, for login, custom login, logout, account switching and
 * exit, plus gift codes, anti-addiction queries, the account center, real-name registration and
 * submitting role data.
 */
package com.yq.fm.sdk.inter;

import com.yq.fm.sdk.bean.UserExtraData;

public interface IUser extends IPlugin {
	int PLUGIN_TYPE = 1;

	void login();

	void logout();

	void exit();

	void switchLogin();

	void postGiftCode(String code);

	void queryAntiAddiction();

	boolean showAccountCenter();

	void realNameRegister();

	boolean submitExtraData(UserExtraData extraData);

    /**
     * @param username 用户ID
     */
    void loginCustom(String username);

}
