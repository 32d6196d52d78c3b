/*
 * Contract for an analytics plugin, tagged with plugin type 5, through which account events, role
 * and level progress, payments, retention days, task outcomes, item use and purchases, and bonus
 * currency are reported.
 */
package com.yq.fm.sdk.inter;

public interface IAnalytics extends IPlugin
{
	int PLUGIN_TYPE = 5;

	void register(String userID);
	
	void login(String userID);
	
	void logout();
	
	void createRole(String ext);
	
	void levelup(int level);
	
	void paySuccess(String orderId);
	
	void retained(int day);
	
	void startLevel(String level);
	
	void finishLevel(String level);
	
	void failLevel(String level);
	
	void use(String item, int amount, double price);
	
	void buy(String item, int amount, double price);
	
	void startTask(String id, String params);
	
	void finishTask(String id);
	
	void failTask(String id);
	
	void bonus(String order,int type, double currency, int amount);

}
