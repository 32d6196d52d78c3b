/*
 * Mirrors the Android Activity lifecycle, new-intent, activity-result and permission-result
 * callbacks with matching signatures, so an implementer can receive each of them.
 */
package com.yq.sdk.common.interfaces;

import android.content.Intent;

public interface YQLifeCycle {
    void onRestart();
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
