/*
 * Runs a full-screen splash at start-up, then walks the player through runtime permission requests
 * before handing off to the game activity. onCreate sets up the window, initializes channel
 * permissions and calls startChannelSplash. That method either plays a fade animation over the
 * splash layout or goes straight to requestPermission. requestPermission merges channel
 * permissions into the SDK's denied list and asks for them. A denial triggers one more request,
 * and a second denial shows a closing dialog, while cases with nothing to ask or with everything
 * granted jump to the game.
 */
package com.yq.fm.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.helper.PermissionDialogHelper;
import com.yq.fm.sdk.helper.PermissionHelper;
import com.yq.fm.sdk.permission.PermissionUtils;
import com.yq.fm.sdk.plugin.YQFMPermission;
import com.yq.fm.sdk.utils.ActivityUtils;
import com.yq.fm.sdk.utils.DevelopInfoUtils;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.ResourcesUtils;
import com.yq.sdk.user.activity.YQLoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 闪屏页
 */

public class YQFMSplashActivity extends Activity {

    /**
     * Drawable resource name looked up at runtime; when no drawable has this name, no splash
     * layout is set and the permission flow starts at once.
     */
    private static final String KEY_SPLASH_IMG = "yqfm_splash_img";

    /**
     * Root of the splash layout, set only when the splash drawable exists; initView animates it.
     */
    private RelativeLayout mSplashLayout;
    private ImageView mIV;
    private Activity mActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 全屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        YQLoginActivity.setWindowStatusBarColor(this);    // 状态栏颜色沉浸

        // The no-title feature must be requested before any content view is set, which may happen
        // later in startChannelSplash; Android throws if it comes after.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);    // 标题栏

        super.onCreate(savedInstanceState);
        LogUtils.w("YQSplashActivity", "onCreate");

        // 初始化渠道权限
        YQFMPermission.getInstance().init();

        // Assigned before startChannelSplash because that call can reach requestPermission at
        // once, and the permission helpers receive mActivity.
        mActivity = this;

        startChannelSplash();
    }

    @Override
    protected void onDestroy() {
        LogUtils.w("YQSplashActivity", "onDestroy");
        super.onDestroy();
    }

    //开始渠道启动页
    private void startChannelSplash() {

        // A resource id of 0 means the drawable was not found, so the layout and animation are
        // skipped and the permission request follows at once.
        if (ResourcesUtils.drawableId(KEY_SPLASH_IMG) == 0) {
            Log.w("yqfm sdk ==> ", "没有 " + KEY_SPLASH_IMG + " 的图片");
            // The developer-configured flag decides whether any permission is asked at all.
            requestPermission(DevelopInfoUtils.getInstance().getReqPermission());
        } else {
            // The layout must hold a RelativeLayout with id ll_splash, since initView casts that
            // view and animates it.
            setContentView(ResourcesUtils.layoutId("yqfm_splash"));
            initView();
        }
    }

    private void initView() {
        mSplashLayout = (RelativeLayout) findViewById(ResourcesUtils.viewId("ll_splash"));

        Animation animation = getAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils.w(YQFMConstants.KEY_REQ_PERMISSION + " : " + DevelopInfoUtils.getInstance().getReqPermission());
                // Permissions are requested only once the fade ends, so the splash stays up for
                // the whole animation.
                requestPermission(DevelopInfoUtils.getInstance().getReqPermission());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSplashLayout.startAnimation(animation);
        Log.w("yqfm sdk ==> ", "YQFMSplashActivity initView");

    }

    /**
     * A flag of 0 jumps to the game at once and asks for no permission.
     */
    private void requestPermission(int flag) {
        LogUtils.w("flag:" + flag);
        if (flag == 0) {
            ActivityUtils.jumpGameActivity(this);
            return;
        }

        // Starts from the SDK permissions that are still denied; the result may be null.
        List<String> sdkPermissions = PermissionUtils.getYQFMDeniedPermissions();
        // When the list is non-null, channel permissions are added into this same list, so a
        // single request covers both sets.
        dealWithChannelPermission(sdkPermissions);
        // A null or empty list means nothing is missing, so the game opens straight away.
        if ((sdkPermissions != null) && (sdkPermissions.size() > 0)) {

            if (sdkPermissions.size() > 0) {
                PermissionHelper.request(mActivity, new PermissionHelper.OnPermissionGrantedListener() {
                    @Override
                    public void onPermissionGranted() {
                        ActivityUtils.jumpGameActivity(YQFMSplashActivity.this);
                    }
                }, new PermissionHelper.OnPermissionDeniedListener() {
                    @Override
                    public void onPermissionDenied(List<String> deniedPermissionList) {
                        // Any non-null denied list leads to one more request; only a null list
                        // skips to the game.
                        if ((deniedPermissionList != null) && (deniedPermissionList.size() >= 0)) {
                            requestPermissionAgain(deniedPermissionList);
                        } else {
                            ActivityUtils.jumpGameActivity(YQFMSplashActivity.this);
                        }
                    }
                }, sdkPermissions.toArray(new String[sdkPermissions.size()]));
            } else {
                ActivityUtils.jumpGameActivity(this);
            }
        } else {
            ActivityUtils.jumpGameActivity(this);
        }

    }


    /**
     * 处理渠道权限
     */
    private void dealWithChannelPermission(List<String> sdkPermissions) {
        if(sdkPermissions == null){
            sdkPermissions = new ArrayList<>();
        }
        List<String> channelPermissions = YQFMSDK.getInstance().getChannelPermission();

        // Only permissions not already listed are added, so one named by both the SDK and the
        // channel is requested once.
        if (channelPermissions != null && channelPermissions.size() > 0) {
            for (String permission : channelPermissions) {
                if (!sdkPermissions.contains(permission)) {
                    sdkPermissions.add(permission);
                }
            }
        }

    }

    /**
     * 再次请求权限
     */
    public void requestPermissionAgain(final List<String> deniedPermissions) {
        LogUtils.i("requestPermissionAgain");

        // Second and last request round; a grant opens the game, and a denial goes to the dialog
        // or the game as decided below.
        PermissionHelper.requestAgain(mActivity, new PermissionHelper.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                ActivityUtils.jumpGameActivity(YQFMSplashActivity.this);
            }
        }, new PermissionHelper.OnPermissionDeniedListener() {
            @Override
            public void onPermissionDenied(List<String> deniedPermissionList) {
                // Only a null list reaches the game here; any other list, including an empty one,
                // shows the closing dialog.
                if (null == deniedPermissionList || deniedPermissionList.size() < 0) {
                    LogUtils.w("deniedPermissionList 为空，或者个数为零");
                    ActivityUtils.jumpGameActivity(YQFMSplashActivity.this);
                } else {
                    showCloseDialogRefusePermission();
                }
            }
        }, deniedPermissions.toArray(new String[deniedPermissions.size()]));
    }

    /**
     * 帮助用户关闭 拒绝权限的 Dialog
     */
    public void showCloseDialogRefusePermission() {
        LogUtils.w("showCloseDialogRefusePermission");
        PermissionDialogHelper.showCloseDialogRefusePermission(mActivity);
    }

    /**
     * Builds a decelerating fade-in and an accelerating fade-out of 500 ms each; neither has a
     * start offset, so both run together and the set, along with the wait before permissions,
     * lasts 500 ms.
     */
    private Animation getAnimation() {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f,1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);
        AlphaAnimation  fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(500);
        // Passing false lets each child keep its own interpolator instead of sharing one from the
        // set.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeIn);
        animationSet.addAnimation(fadeOut);
        return animationSet;
    }
}
