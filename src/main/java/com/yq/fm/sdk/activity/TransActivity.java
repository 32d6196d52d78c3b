/*
 * Runs a permission request on a transparent activity. start stores the delegate in a static field
 * and launches the activity. onCreate takes that delegate and passes it the activity, where the
 * delegate makes its request. onRequestPermissionsResult clears the stored delegate, hands the
 * activity back to the delegate and finishes. The static field holds one delegate, so a second
 * start before onCreate replaces the first.
 */
package com.yq.fm.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.yq.fm.sdk.utils.LogUtils;

/**
 * 透明的 Activity：PermissionUtils 通过它向系统申请权限，并把系统返回的结果交回给申请方。
 * 清单中需使用透明主题（如 @android:style/Theme.Translucent.NoTitleBar）。
 */
public class TransActivity extends Activity {

    public static final int REQUEST_CODE_PERMISSION = 1;

    private static TransActivityDelegate sDelegate;

    private TransActivityDelegate mDelegate;

    /**
     * 启动透明 Activity，由 delegate 完成申请和处理结果
     */
    public static void start(final Context context, final TransActivityDelegate delegate) {
        // The delegate is kept in a static field because an object cannot travel in the Intent.
        sDelegate = delegate;
        Intent intent = new Intent(context, TransActivity.class);
        // NEW_TASK allows start to be called with a non-Activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        super.onCreate(savedInstanceState);
        mDelegate = sDelegate;
        // The delegate is null when the activity was launched without start or after the delegate
        // was consumed, so it finishes at once.
        if (mDelegate == null) {
            LogUtils.w("TransActivity", "没有待处理的权限申请");
            finish();
            return;
        }
        mDelegate.onCreated(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mDelegate != null) {
            // Clears the static field only if it still holds this activity's delegate, so a newer
            // start's delegate is kept.
            if (sDelegate == mDelegate) {
                sDelegate = null;
            }
            mDelegate.onRequestPermissionsResult(this);
        }
        // Finishes whether or not a delegate handled the result.
        finish();
    }

    /**
     * 透明 Activity 的处理方
     */
    public interface TransActivityDelegate {
        /**
         * 透明 Activity 已创建，可以在其上申请权限或显示说明
         */
        void onCreated(Activity activity);

        /**
         * 系统返回了申请结果
         */
        void onRequestPermissionsResult(Activity activity);
    }
}
