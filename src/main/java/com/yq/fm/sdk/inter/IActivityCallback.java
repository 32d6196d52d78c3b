/*
 * Callbacks for the host Activity's lifecycle, new-intent, back-press, activity-result,
 * configuration, key-down and permission-result events, with signatures matching the like-named
 * Android Activity methods.
 */
package com.yq.fm.sdk.inter;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

public interface IActivityCallback {
	void onCreate();

	void onResume();

	void onPause();

	void onNewIntent(Intent intent);

	void onDestroy();
	
	void onRestart();
	
	void onStart();
	
	void onStop();
	
	void onBackPressed();
	
	void onActivityResult(int requestCode, int resultCode, Intent data);
	
	void onConfigurationChanged(Configuration newConfig);
	
	boolean onKeyDown(int keyCode, KeyEvent event);
	
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
