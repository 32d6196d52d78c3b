/*
 * Tests YQFMCheckUtils, which records the SDK entry points a game calls and saves them to the
 * "AllApiStatus" preferences on pause. A later run reports them to StandInServer, and the class
 * also warns when lifecycle calls come in the wrong order and checks the launch activity,
 * permissions and declared activities. A fresh YQFMCheckUtils instance plays the next run and
 * reads the saved list back at its first onResume. The order checks compare real clock stamps, so
 * tick lets the clock advance between calls, and warnings appear only after the main looper is
 * idled. setting rewrites one developer config through reflection on the static DevelopInfoUtils
 * holder.
 */
package com.yq.fm.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.calvevel.wechatsdk.MainActivity;
import com.calvevel.wechatsdk.SdkTestSupport;
import com.yq.fm.sdk.YQFMGameCenter;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.activity.YQFMSplashActivity;
import com.yq.fm.sdk.bean.SDKParams;
import com.yq.fm.sdk.view.CommonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

public class YQFMCheckUtilsTest extends SdkTestSupport {

    @Test
    public void callsAreRecordedOnceSavedOnPauseAndReportedOnTheNextRun() throws Exception {
        initGame();
        waitFor("address list", () -> YQFMSDK.getInstance().getURL("visualURL") != null);
        YQFMGameCenter.onStart();
        // apiList is the shared instance's live list of recorded names, read directly without a
        // copy.
        List<String> recorded = YQFMCheckUtils.getInstance().apiList;
        // Calling onStart again adds no second entry: each name is recorded once.
        assertEquals(1, Collections.frequency(recorded, "onStart"));
        assertTrue(recorded.containsAll(List.of("onResume", "init", "onCreate")));

        controller.pause();
        // Saving happens off the test thread, so the test polls the saved preference string until
        // both names appear.
        waitFor("saved on pause", () -> saved().contains("onPause") && saved().contains("init"));

        // the next run reads the saved calls back at its first onResume
        YQFMCheckUtils next = new YQFMCheckUtils();
        // The first onResume of the new instance loads the saved names into its private
        // apiOldList.
        next.setApiList("onResume");
        waitFor("read back", () -> oldList(next).contains("onPause"));
        next.setApiList("init");
        assertFalse(next.apiList.contains("init"));

        // checkApiList returns false here and sends a report that marks each interface "1" or "0";
        // login and onRestart were never recorded, so they are "0".
        assertFalse(next.checkApiList());
        // interfaceStatus is filled by StandInServer when the report request arrives, hence the
        // wait for a known key.
        Map<String, String> report = StandInServer.interfaceStatus;
        waitFor("report", () -> report.containsKey("init"));
        assertEquals("1", report.get("onPause"));
        assertEquals("0", report.get("login"));
        assertEquals("0", report.get("onRestart"));
        // never required
        assertEquals("1", report.get("onBackPressed"));
        assertEquals("1", report.get("onConfigurationChanged"));
    }

    @Test
    public void initMustComeBeforeOnStartAndOnResume() throws Exception {
        // Unity starts the game activity before it calls init
        startGame();
        // startGame reaches onResume without init, which must raise both the general lifecycle
        // warning and the onResume-order text.
        assertTrue(warnedWithin("onResume在sdk的init、onCreate之前执行"));

        YQFMCheckUtils late = new YQFMCheckUtils();
        late.setApiList("onStart");
        // Without this pause, onStart and init could share one millisecond and the late init would
        // not be seen as later.
        tick();
        late.setApiList("init");
        late.setApiList("onResume");
        // init recorded after onStart triggers the "no later than onStart" warning.
        assertTrue(warnedWithin("sdk的init、onCreate接口不能迟于onStart"));

        // Clearing the log keeps the earlier warnings from satisfying the next assertions.
        ShadowLog.clear();
        YQFMCheckUtils inTime = new YQFMCheckUtils();
        inTime.setApiList("init");
        tick();
        inTime.setApiList("onStart");
        inTime.setApiList("onResume");
        assertFalse(warnedWithin("生命周期接入不正确"));
        assertTrue(logged("初始化的时间点正确"));
    }

    @Test
    public void launchActivityIsCheckedForChannel1788AndTheManifestForItsParts() throws Exception {
        MainActivity game = initGame();
        // With the default channel 100, the launch activity is not checked at all.
        assertTrue(logged("channel(100) 不需要检查Activity"));
        YQFMCheckUtils check = YQFMCheckUtils.getInstance();

        // Channel 1788 turns the activity check on for the calls that follow.
        setting("YQFM_Channel", "1788");
        check.checkGameActivity(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The complaint about MainActivity is shown as a CommonDialog and logged with the class
        // name.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(logged(MainActivity.class.getName() + "该Activity没按文档设置"));

        // the launcher declared singleTask passes
        ShadowLog.clear();
        // The shadow package manager's own PackageInfo is edited in place, so the splash activity
        // becomes singleTask for later lookups.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        for (ActivityInfo activity : info.activities) {
            if (activity.name.equals(YQFMSplashActivity.class.getName())) {
                activity.launchMode = ActivityInfo.LAUNCH_SINGLE_TASK;
            }
        }
        check.checkGameActivity(Robolectric.buildActivity(YQFMSplashActivity.class).get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(logged("该Activity没按文档设置"));

        assertTrue(check.checkPermission());
        assertTrue(check.checkActivitys());
        // Cutting the permissions to INTERNET and the activities to the first entry makes both
        // checks fail, which shows they read the package info at call time.
        info.requestedPermissions = new String[]{"android.permission.INTERNET"};
        info.activities = new ActivityInfo[]{info.activities[0]};
        assertFalse(check.checkPermission());
        assertFalse(check.checkActivitys());
    }

    /** Lets the clock the check reads (the real one) move on. */
    private static void tick() throws InterruptedException {
        long now = System.currentTimeMillis();
        // Loops until the clock is at least 2 ms past its start, because a single sleep(1) does
        // not guarantee that the millisecond stamps differ.
        while (System.currentTimeMillis() < now + 2) {
            Thread.sleep(1);
        }
    }

    private static String saved() {
        // Reads the same file and key the check writes, giving "" when nothing was saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AllApiStatus", Context.MODE_PRIVATE)
                .getString("apiStatus", "");
    }

    @SuppressWarnings("unchecked")
    private static List<String> oldList(YQFMCheckUtils check) {
        try {
            // apiOldList is private; the list is copied so later changes by the check do not alter
            // what the caller holds.
            Field field = YQFMCheckUtils.class.getDeclaredField("apiOldList");
            field.setAccessible(true);
            return new ArrayList<>((List<String>) field.get(check));
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Changes one developer setting (yqfm_developer_config.properties) for this test. */
    @SuppressWarnings("unchecked")
    private static void setting(String key, String value) throws Exception {
        // developInfo is a static field, so the put changes the configs map of the shared
        // SDKParams and later reads in the same process see it.
        Field info = DevelopInfoUtils.class.getDeclaredField("developInfo");
        info.setAccessible(true);
        Field configs = SDKParams.class.getDeclaredField("configs");
        configs.setAccessible(true);
        ((Map<String, String>) configs.get(info.get(null))).put(key, value);
    }

    /** Whether the API check's warning (given 1.5 s later) carries that text. */
    private static boolean warnedWithin(String text) {
        // Idling 2 seconds covers the warning's delay; both the general error line and the
        // specific text must be logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return logged("errorMsg:生命周期接入不正确") && logged(text);
    }
}
