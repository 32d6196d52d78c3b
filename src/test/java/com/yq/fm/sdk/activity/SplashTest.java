/*
 * Drives the splash screen's permission flow under Robolectric, with PermissionDevice playing the
 * device. Each test builds YQFMSplashActivity and advances the paused main looper so that the
 * splash starts a TransActivity. It answers that prompt with chosen denials, then checks which
 * dialog is left showing, whether MainActivity was started and whether the splash is finishing.
 * Reading started activities drains the application's queue, so each start is seen by only one of
 * nextTransActivity or startedActivities. One test adds a channel permission plugin through
 * PluginFactory's private map, and another swaps in an Application whose resources lack the splash
 * image.
 */
package com.yq.fm.sdk.activity;

import static com.yq.fm.sdk.activity.PermissionDevice.answer;
import static com.yq.fm.sdk.activity.PermissionDevice.asked;
import static com.yq.fm.sdk.activity.PermissionDevice.grantNormalPermissions;
import static com.yq.fm.sdk.activity.PermissionDevice.nextTransActivity;
import static com.yq.fm.sdk.activity.PermissionDevice.startedActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

import com.calvevel.wechatsdk.MainActivity;
import com.calvevel.wechatsdk.SdkTestSupport;
import com.yq.fm.sdk.PluginFactory;
import com.yq.fm.sdk.inter.Ipermission;
import com.yq.fm.sdk.utils.ResourcesUtils;
import com.yq.fm.sdk.utils.SDKUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SplashTest extends SdkTestSupport {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final List<String> NONE = Collections.emptyList();

    /** A channel's permission plugin (type 8), as a channel's plugin config names it. */
    public static class ChannelPermissions implements Ipermission {
        @Override
        public List<String> chanelNeedPermission() {
            // Lists STORAGE before PHONE and repeats PHONE, yet the first test expects PHONE first
            // and each permission once, so the asked order is not this list as it stands.
            return Arrays.asList(STORAGE, PHONE);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void splashAsksFrameworkAndChannelPermissionsThenOpensTheGame() throws Exception {
        grantNormalPermissions();
        // supportedPlugins is private, so reflection reaches the singleton's map; putting this
        // class under Ipermission.PLUGIN_TYPE makes the factory name ChannelPermissions as the
        // permission plugin.
        Field plugins = PluginFactory.class.getDeclaredField("supportedPlugins");
        plugins.setAccessible(true);
        ((Map<Integer, String>) plugins.get(PluginFactory.getInstance()))
                .put(Ipermission.PLUGIN_TYPE, ChannelPermissions.class.getName());

        // create() alone is enough for the animation check, and the assertion below shows that
        // nothing has been started yet at this point.
        YQFMSplashActivity splash = Robolectric.buildActivity(YQFMSplashActivity.class).create().get();
        View splashView = splash.findViewById(ResourcesUtils.viewId("ll_splash"));
        assertNotNull(splashView.getAnimation());
        assertTrue(startedActivities().isEmpty());
        // idleFor moves the main looper clock one second ahead and runs the messages due by then;
        // only after this is the TransActivity started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TransActivity request = nextTransActivity();
        // the framework's missing one, then the channel's, each once
        assertEquals(Arrays.asList(PHONE, STORAGE), asked(request));
        assertFalse(splash.isFinishing());
        // Two NONE lists grant both PHONE and STORAGE, so the splash goes on to the game.
        answer(request, NONE, NONE);

        // nextTransActivity already took the TransActivity start, so MainActivity is the only
        // start left in the queue.
        assertEquals(Collections.singletonList(MainActivity.class.getName()), startedActivities());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedTwiceShowsTheRationaleThenTheCloseDialog() {
        grantNormalPermissions();
        YQFMSplashActivity splash = startSplash();
        TransActivity first = nextTransActivity();
        // PHONE in the first list is denied with the rationale flag set, which makes the splash
        // finish this TransActivity and start a second one behind the rationale dialog.
        answer(first, Collections.singletonList(PHONE), NONE);
        assertTrue(first.isFinishing());

        // the second request explains first and asks only after the user's OK
        TransActivity second = nextTransActivity();
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(texts(rationale).contains(string("yqfm_permission_rationale_message")));
        // The second TransActivity requests nothing until the rationale's OK is tapped.
        assertNull(shadowOf(second).getLastRequestedPermission());
        tap(rationale, "确定");
        assertEquals(Collections.singletonList(PHONE), asked(second));
        answer(second, Collections.singletonList(PHONE), NONE);

        // A second plain denial ends in the close dialog: the splash stays open and starts
        // nothing.
        Dialog close = ShadowDialog.getLatestDialog();
        assertTrue(close.isShowing());
        assertTrue(String.join("", texts(close)).contains("点击确定后，将会退出游戏"));
        assertFalse(splash.isFinishing());
        assertTrue(startedActivities().isEmpty());
    }

    @Test
    public void deniedForeverShowsTheSettingsDialogAndASecondYesOpensTheGame() {
        grantNormalPermissions();
        YQFMSplashActivity splash = startSplash();
        // A forever denial clears the rationale flag, which leads to the settings dialog instead
        // of a second request.
        answer(nextTransActivity(), NONE, Collections.singletonList(PHONE));
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(texts(settings).contains(string("yqfm_permission_denied_forever_message")));
        assertFalse(splash.isFinishing());
        assertTrue(startedActivities().isEmpty());

        // denied once, then allowed when asked again
        YQFMSplashActivity again = startSplash();
        // PHONE is still denied from the step above, so the second splash asks again; this time
        // the first denial is plain and the second answer grants it.
        answer(nextTransActivity(), Collections.singletonList(PHONE), NONE);
        TransActivity second = nextTransActivity();
        tap(ShadowDialog.getLatestDialog(), "确定");
        answer(second, NONE, NONE);
        assertEquals(Collections.singletonList(MainActivity.class.getName()), startedActivities());
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutTheSplashImageThePermissionRequestFollowsAtOnce() {
        grantNormalPermissions();
        Application app = RuntimeEnvironment.getApplication();
        // SDKUtils gets an Application whose resources report no splash image; finally hands back
        // the real application so later tests see normal resources.
        SDKUtils.init(new NoSplashImage(app));
        try {
            // No idleFor follows: the request must already be started once setup() has created and
            // resumed the splash.
            Robolectric.buildActivity(YQFMSplashActivity.class).setup();
            answer(nextTransActivity(), NONE, NONE);
            assertEquals(Collections.singletonList(MainActivity.class.getName()), startedActivities());
        } finally {
            SDKUtils.init(app);
        }
    }

    /** The app packaged without the splash image. */
    private static class NoSplashImage extends Application {
        private final Resources resources;

        /**
         * The real application becomes the base context, so getResources is the only thing that
         * differs.
         */
        NoSplashImage(Application app) {
            attachBaseContext(app);
            Resources base = app.getResources();
            resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public int getIdentifier(String name, String defType, String defPackage) {
                    // 0 is what Resources.getIdentifier returns for a name it cannot find; every
                    // other lookup goes to the real resources.
                    return "yqfm_splash_img".equals(name) ? 0 : super.getIdentifier(name, defType, defPackage);
                }
            };
        }

        @Override
        public Resources getResources() {
            return resources;
        }
    }

    private static YQFMSplashActivity startSplash() {
        // setup() runs create, start and resume, and the one-second idle lets the delayed request
        // start its TransActivity before the caller looks for it.
        YQFMSplashActivity splash = Robolectric.buildActivity(YQFMSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }
}
