/*
 * Tests the framework's PermissionHelper and the YQ SDK helper of the same name, and how the
 * splash and the two inits use them, with PermissionDevice as the device. Developer settings are
 * changed by replacing DevelopInfoUtils' static developInfo through reflection. The YQ SDK's
 * prompt is switched on through YQConstant.appData before init. Each test checks which permissions
 * are asked and in what order, and which dialog follows a denial. It also checks that init goes on
 * only after the prompt: only then do its address-list request and the app-start report reach
 * StandInServer.
 */
package com.yq.fm.sdk.helper;

import static com.yq.fm.sdk.activity.PermissionDevice.answer;
import static com.yq.fm.sdk.activity.PermissionDevice.asked;
import static com.yq.fm.sdk.activity.PermissionDevice.grantNormalPermissions;
import static com.yq.fm.sdk.activity.PermissionDevice.nextTransActivity;
import static com.yq.fm.sdk.activity.PermissionDevice.startedActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.calvevel.wechatsdk.MainActivity;
import com.calvevel.wechatsdk.SdkTestSupport;
import com.yq.fm.sdk.activity.TransActivity;
import com.yq.fm.sdk.activity.YQFMSplashActivity;
import com.yq.fm.sdk.bean.SDKParams;
import com.yq.fm.sdk.utils.DevelopInfoUtils;
import com.yq.sdk.common.constant.YQConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import standin.StandInServer;

public class PermissionFlowTest extends SdkTestSupport {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String ALERT = Manifest.permission.SYSTEM_ALERT_WINDOW;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String INSTALL = Manifest.permission.REQUEST_INSTALL_PACKAGES;
    private static final List<String> NONE = Collections.emptyList();
    /**
     * Path of the app-start report; its presence in StandInServer shows that the YQ SDK's init
     * went past the permission step.
     */
    private static final String ENTER_APP = "/Operation/enterApp";

    @Test
    public void yqfmInitWithoutSplashAsksThenGoesOn() throws Exception {
        // With the splash off, init itself asks for the phone permission before anything else.
        developerSetting("YQFM_Splash", "0");
        grantNormalPermissions();
        startGame().init(OBJECT, CODE_CALLBACK);
        shadowOf(Looper.getMainLooper()).idle();
        TransActivity request = nextTransActivity();
        assertEquals(Collections.singletonList(PHONE), asked(request));
        // No address-list request yet: init waits on the prompt's answer.
        assertNull(StandInServer.lastRequest("/yqfm/urls"));
        answer(request, NONE, NONE);
        // the init goes on: the address list, then the plugins (the YQ SDK reports the app's start)
        waitFor("YQFM init", () -> StandInServer.lastRequest("/yqfm/urls") != null
                && StandInServer.lastRequest(ENTER_APP) != null);
    }

    @Test
    public void splashWithoutThePermissionFlagOpensTheGameOnceAndAsksNothing() throws Exception {
        // With the permission flag off, the splash skips the prompt and, after the one-second
        // idle, has started MainActivity exactly once.
        developerSetting("YQFM_Req_Permission", "0");
        grantNormalPermissions();
        Robolectric.buildActivity(YQFMSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList(MainActivity.class.getName()), startedActivities());
    }

    @Test
    public void theRationaleClosesOnlyThroughItsOk() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> again = new ArrayList<>();
        // The list collects each value the listener gets; back leaves the dialog up, and the OK
        // tap must give one true.
        PermissionDialogHelper.showRationaleDialog(host, again::add);
        Dialog rationale = ShadowDialog.getLatestDialog();
        rationale.onBackPressed();
        assertTrue(rationale.isShowing());
        tap(rationale, "确定");
        assertEquals(Collections.singletonList(true), again);
    }

    @Test
    public void theCloseDialogClosesOnlyThroughItsOk() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Back leaves the close dialog showing, so the game can only be left through its OK.
        PermissionDialogHelper.showCloseDialogRefusePermission(host);
        Dialog close = ShadowDialog.getLatestDialog();
        close.onBackPressed();
        assertTrue(close.isShowing());
    }

    @Test
    public void yqfmInitAfterTheSplashAsksNothing() {
        grantNormalPermissions();
        initGame();
        // On this path init asks nothing more: no TransActivity is among the starts.
        assertFalse(startedActivities().contains(TransActivity.class.getName()));
    }

    @Test
    public void yqSdkInitAsksItsPermissionsAndGoesOnWhenOnlyTheSettingsOneIsRefused() {
        grantNormalPermissions();
        MainActivity game = startGame();
        // With REQUEST_PERMISSION 1 the test expects four permissions asked; with 2, below,
        // INSTALL is asked as well.
        YQConstant.appData.putInt(YQConstant.REQUEST_PERMISSION, 1);
        game.init(OBJECT, CODE_CALLBACK);
        TransActivity request = waitForRequest();
        assertEquals(Arrays.asList(PHONE, ALERT, WRITE, READ), asked(request));
        // Nothing is reported before the prompt is answered.
        assertNull(StandInServer.lastRequest(ENTER_APP));
        // the overlay permission is not granted from the prompt: the system refuses it for good
        answer(request, NONE, Collections.singletonList(ALERT));
        // the YQ SDK's init reports the app's start first
        waitFor("YQ SDK init", () -> StandInServer.lastRequest(ENTER_APP) != null);
    }

    @Test
    public void yqSdkDeniedTwiceShowsTheCloseDialog() {
        grantNormalPermissions();
        MainActivity game = startGame();
        YQConstant.appData.putInt(YQConstant.REQUEST_PERMISSION, 2);
        game.init(OBJECT, CODE_CALLBACK);
        TransActivity first = waitForRequest();
        List<String> all = Arrays.asList(PHONE, ALERT, WRITE, READ, INSTALL);
        assertEquals(all, asked(first));
        // All five are denied with the rationale flag set, which leads to a rationale dialog and a
        // second request.
        answer(first, all, NONE);

        TransActivity second = nextTransActivity();
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(texts(rationale).contains(string("yq_permission_rationale_message")));
        tap(rationale, "确定");
        // the settings-screen one is not asked again
        assertEquals(Arrays.asList(PHONE, WRITE, READ, INSTALL), asked(second));
        // PHONE denied a second time brings the close dialog, which back cannot dismiss, and no
        // app-start report.
        answer(second, Collections.singletonList(PHONE), NONE);
        Dialog close = ShadowDialog.getLatestDialog();
        close.onBackPressed();
        assertTrue(close.isShowing());
        assertTrue(String.join("", texts(close)).contains("点击确定后，将会退出游戏"));
        assertNull(StandInServer.lastRequest(ENTER_APP));
    }

    @Test
    public void helpersSortDenialsFromSettingsOnlyAndForeverOnes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<List<String>> denials = new ArrayList<>();
        // A one-element array lets the lambdas count grants.
        int[] granted = {0};

        // framework: the settings-only permission is left out of a denial
        PermissionHelper.request(host, () -> granted[0]++, denials::add, PHONE, INSTALL);
        answer(nextTransActivity(), Arrays.asList(PHONE, INSTALL), NONE);
        // Both are denied, but only PHONE reaches the denial listener; INSTALL is dropped as
        // settings-only.
        assertEquals(Collections.singletonList(Collections.singletonList(PHONE)), denials);
        // a denial of only the settings-only one gives the warning, which with the splash opens the game
        PermissionHelper.requestAgain(host, () -> granted[0]++, denials::add, INSTALL);
        TransActivity again = nextTransActivity();
        // requestAgain shows the rationale first, and its OK lets the second TransActivity ask.
        tap(ShadowDialog.getLatestDialog(), "确定");
        answer(again, Collections.singletonList(INSTALL), NONE);
        // A denial of only INSTALL bypasses the denial listener, MainActivity starts, and the host
        // finishes.
        assertEquals(Collections.singletonList(MainActivity.class.getName()), startedActivities());
        assertTrue(host.isFinishing());

        // YQ SDK: a permission refused for good sends the user to the settings
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        com.yq.sdk.common.helper.PermissionHelper.request(other, () -> granted[0]++, denials::add, WRITE);
        // Denied for good: the YQ helper shows its settings dialog and does not call the denial
        // listener.
        answer(nextTransActivity(), NONE, Collections.singletonList(WRITE));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(string("yq_permission_denied_forever_message")));
        // and with everything granted the listener hears it
        com.yq.sdk.common.helper.PermissionHelper.request(other, () -> granted[0]++, denials::add, READ);
        answer(nextTransActivity(), NONE, NONE);
        // One grant comes from READ, and the single denial is still PHONE from the first step.
        assertEquals(1, granted[0]);
        assertEquals(1, denials.size());
    }

    private TransActivity waitForRequest() {
        waitFor("permission request", () -> {
            // peekNextStartedActivity leaves the intent in the queue, so nextTransActivity can
            // take it after the wait.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return intent != null && TransActivity.class.getName().equals(intent.getComponent().getClassName());
        });
        return nextTransActivity();
    }

    /** The developer config as shipped, with one setting changed. */
    private static void developerSetting(String key, String value) throws Exception {
        // Reads the shipped properties from assets as UTF-8 and changes one key. It then replaces
        // developInfo, set with a null target because the field is static.
        Properties properties = new Properties();
        try (Reader in = new InputStreamReader(RuntimeEnvironment.getApplication().getAssets()
                .open("yqfm_developer_config.properties"), "UTF-8")) {
            properties.load(in);
        }
        properties.setProperty(key, value);
        Field field = DevelopInfoUtils.class.getDeclaredField("developInfo");
        field.setAccessible(true);
        field.set(null, new SDKParams(properties));
    }
}
