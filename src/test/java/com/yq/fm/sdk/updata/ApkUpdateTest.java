/*
 * Robolectric tests for the APK update check that ApkUpdata runs during init. Depending on what
 * StandInServer reports (a newer packet version, a forced update, a missing APK or no answer), the
 * game downloads and installs the newer APK or goes on to its init result and login. State between
 * runs lives in the "downlaodFlag" shared preferences under the package name, holding the version,
 * download URL and value, and in APK files in the external "YQFMSDK" directory. The helpers write
 * and read both so each case can be set up and checked. Results reaching the game are counted
 * through received, and dialogs are driven by their button text.
 */
package com.yq.fm.sdk.updata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calvevel.wechatsdk.MainActivity;
import com.calvevel.wechatsdk.SdkTestSupport;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.download.DownloadListener;
import com.yq.fm.sdk.download.DownloadStatus;
import com.yq.fm.sdk.download.FileDownload;
import com.yq.fm.sdk.download.FileDownloadManager;
import com.yq.sdk.user.activity.YQLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import standin.StandInServer;

public class ApkUpdateTest extends SdkTestSupport {
    private static final String APK = "/yqfm/apk/app1001_v2.apk";

    @Test
    public void newerVersionDownloadsInTwoRangesAndStartsTheInstaller() throws Exception {
        StandInServer.latestPacketVersion = 2;
        // This is 100,001 bytes from a fixed seed, so the content repeats on every run. Ranges
        // 0-50000 and 50001-100000 cover the 50,001 and 50,000 bytes of the two halves.
        StandInServer.apkBytes = new byte[100_001];
        new Random(7).nextBytes(StandInServer.apkBytes);
        startGame().init(OBJECT, CODE_CALLBACK);
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        tap(ShadowDialog.getLatestDialog(), "更新");
        Intent install = awaitValue("installer", ApkUpdateTest::installer);

        File apk = new File(app().getExternalFilesDir("YQFMSDK"), "app1001_v2.apk");
        assertEquals(uri(apk), install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Byte equality shows that the two ranges were written back in order into one file.
        assertArrayEquals(StandInServer.apkBytes, Files.readAllBytes(apk.toPath()));
        // Requests to the APK path without a Range header are left out of this set.
        assertEquals(Set.of("bytes=0-50000", "bytes=50001-100000"), StandInServer.requests(APK).stream()
                .map(r -> r.header("Range")).filter(Objects::nonNull).collect(Collectors.toSet()));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        String saved = prefs();
        // After the download, the preferences hold version "2", value 100 and the full download
        // URL. The next test shows that this state makes the file install without new requests.
        assertTrue(saved, saved.contains("\"versionCode\":\"2\"") && saved.contains("\"value\":100")
                && saved.contains("\"downloadUrl\":\"" + StandInServer.baseUrl() + APK + "\""));
    }

    @Test
    public void noNewerVersionRemovesDownloadsReportsInitAndReplaysAWaitingLogin() throws Exception {
        File old = writeApk("app1001_v1.apk");
        savePrefs("1", "x", 100);
        MainActivity activity = startGame();
        activity.init(OBJECT, CODE_CALLBACK);
        activity.login("LoginCallBack");
        // The two results are both "1": one from the YQ init and one once the check finds nothing
        // newer.
        waitFor("init result from the check", () -> received(OBJECT, CODE_CALLBACK).size() == 2);
        assertEquals(List.of("1", "1"), received(OBJECT, CODE_CALLBACK));
        assertFalse(YQFMSDK.getInstance().isUpdate);
        assertFalse(old.exists());
        // An empty string is the default for a missing key, so this shows that the saved entry was
        // removed.
        assertEquals("", prefs());
        // This moves the main looper 200 ms ahead so the waiting login, which is posted to run
        // later, can start YQLoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(startedLogin(activity));
    }

    @Test
    public void laterGoesOnToLoginUnlessTheUpdateIsForced() {
        StandInServer.latestPacketVersion = 2;
        MainActivity activity = startGame();
        activity.init(OBJECT, CODE_CALLBACK);
        waitFor("update dialog and YQ init", () -> ShadowDialog.getLatestDialog() != null
                && received(OBJECT, CODE_CALLBACK).size() == 1);
        tap(ShadowDialog.getLatestDialog(), "暂不更新");
        assertFalse(YQFMSDK.getInstance().isUpdate);
        // Choosing later delivers the init result during the tap itself, so no wait is needed
        // before counting.
        assertEquals(2, received(OBJECT, CODE_CALLBACK).size());
        assertFalse(activity.isFinishing());

        StandInServer.forceUpdate = true;
        // Calling init again reruns the check, this time against a server that marks the update
        // forced.
        ApkUpdata.getInstance().init(activity);
        waitFor("forced update dialog", () -> showing(ShadowDialog.getLatestDialog()));
        tap(ShadowDialog.getLatestDialog(), "暂不更新");
        // Under a forced update, the same later button finishes the game activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void apkDownloadedWholeIsInstalledAtOnceAndAStaleOneRemovedFirst() throws Exception {
        StandInServer.latestPacketVersion = 2;
        File apk = writeApk("app1001_v2.apk");
        savePrefs("2", StandInServer.baseUrl() + APK, 100);
        MainActivity activity = startGame();
        activity.init(OBJECT, CODE_CALLBACK);
        // The file exists and the preferences match version 2 and this URL with value 100, so it
        // installs at once. No request reaches the APK path and no dialog is shown.
        Intent install = awaitValue("installer", ApkUpdateTest::installer);
        assertEquals(uri(apk), install.getData().toString());
        assertTrue(StandInServer.requests(APK).isEmpty());
        assertNull(ShadowDialog.getLatestDialog());

        // With a saved version of 1, the next check treats the file as stale. It deletes the file
        // and clears the entry before offering the update.
        savePrefs("1", StandInServer.baseUrl() + "/yqfm/apk/app1001_v1.apk", 100);
        ApkUpdata.getInstance().init(activity);
        waitFor("update dialog", () -> showing(ShadowDialog.getLatestDialog()));
        assertFalse(apk.exists());
        assertEquals("", prefs());
    }

    @Test
    public void noAnswerFromTheCheckToastsAndGoesOnToLogin() {
        MainActivity activity = initGame();
        // The first check already produced two results, so this one is the third.
        waitFor("first check over", () -> received(OBJECT, CODE_CALLBACK).size() == 2);
        StandInServer.stop();
        ApkUpdata.getInstance().init(activity);
        waitFor("init result", () -> received(OBJECT, CODE_CALLBACK).size() == 3);
        assertEquals("版本验证失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCheckAnswerWithoutTheVersionFieldsGoesOnToLogin() {
        MainActivity activity = initGame();
        waitFor("first check over", () -> received(OBJECT, CODE_CALLBACK).size() == 2);
        // code 0, but the data holds the address list
        YQFMSDK.getInstance().setAddress(Collections.singletonMap("YQFM_UPDATE_URL", StandInServer.baseUrl() + "/yqfm/urls"));
        ApkUpdata.getInstance().init(activity);
        waitFor("init result", () -> received(OBJECT, CODE_CALLBACK).size() == 3);
    }

    @Test
    public void aFinishedDownloadIsReportedOnTheMainThread() {
        List<Thread> finishedOn = new CopyOnWriteArrayList<>();
        FileDownload apk = new FileDownload(StandInServer.baseUrl() + APK);
        apk.setDownloadDir(app().getExternalFilesDir("YQFMSDK").getAbsolutePath());
        apk.setSuffix(".apk");
        // The listener is registered straight on the FileDownloadManager singleton, so it hears
        // this download without any update dialog.
        FileDownloadManager.getInstance().registerListener(new DownloadListener() {
            public void onPrepare() {
            }

            public void onProgress(DownloadStatus status) {
            }

            public void onFinish(DownloadStatus status) {
                finishedOn.add(Thread.currentThread());
            }

            public void onFail(String msg) {
            }
        });
        FileDownloadManager.getInstance().start(apk);
        waitFor("download finished", () -> !finishedOn.isEmpty());
        // onFinish must run on the main looper's thread, whichever thread did the download.
        assertEquals(Looper.getMainLooper().getThread(), finishedOn.get(0));
    }

    @Test
    public void failedDownloadGoesOnToLoginOrWhenForcedOffersRetryAndExit() {
        StandInServer.latestPacketVersion = 2;
        StandInServer.apkMissing = true;
        MainActivity activity = startGame();
        activity.init(OBJECT, CODE_CALLBACK);
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        tap(ShadowDialog.getLatestDialog(), "更新");
        // A failed download that isn't forced delivers the init result and leaves isUpdate false.
        waitFor("init result", () -> received(OBJECT, CODE_CALLBACK).size() == 2);
        assertFalse(YQFMSDK.getInstance().isUpdate);

        StandInServer.forceUpdate = true;
        ApkUpdata.getInstance().init(activity);
        waitFor("forced update dialog", () -> showing(ShadowDialog.getLatestDialog()));
        tap(ShadowDialog.getLatestDialog(), "更新");
        AlertDialog failed = failedDialog(null);
        assertEquals("下载失败", shadowOf(failed).getTitle().toString());
        assertEquals("资源错误", shadowOf(failed).getMessage().toString());
        assertEquals("重新下载", failed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Retry downloads again and fails again. The result count stays at 2 and the game stays
        // open until the neutral button is used.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog again = failedDialog(failed);
        assertEquals(2, received(OBJECT, CODE_CALLBACK).size());
        assertFalse(activity.isFinishing());
        assertEquals("退出游戏", again.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static AlertDialog failedDialog(AlertDialog before) {
        return awaitValue("download failed dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Passing the dialog already handled makes the retry wait for a new failure dialog
            // rather than matching the old one.
            return dialog instanceof AlertDialog && dialog != before && dialog.isShowing() ? (AlertDialog) dialog : null;
        });
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String uri(File file) {
        return android.net.Uri.fromFile(file.getAbsoluteFile()).toString();
    }

    private static File writeApk(String name) throws Exception {
        File file = new File(app().getExternalFilesDir("YQFMSDK"), name);
        // Three bytes are enough, because the tests only need the file to exist.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    private static void savePrefs(String version, String url, int value) {
        // The JSON matches what the update code saves: versionCode and downloadUrl as strings and
        // value as a number, under the package name in "downlaodFlag".
        app().getSharedPreferences("downlaodFlag", Context.MODE_PRIVATE).edit().putString(app().getPackageName(),
                "{\"versionCode\":\"" + version + "\",\"downloadUrl\":\"" + url + "\",\"value\":" + value + "}").commit();
    }

    private static String prefs() {
        return app().getSharedPreferences("downlaodFlag", Context.MODE_PRIVATE).getString(app().getPackageName(), "");
    }

    private static boolean showing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /** The installer started since the last look (ACTION_VIEW of an APK), or null. */
    private static Intent installer() {
        // This drains the application's started intents and keeps the first ACTION_VIEW. Any
        // intents it skips are lost to later calls.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static boolean startedLogin(MainActivity activity) {
        // This drains the activity's started intents. Intents without a component are skipped, and
        // only one aimed at YQLoginActivity counts.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && YQLoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** waitFor, returning the first non-null value. */
    private static <T> T awaitValue(String what, Supplier<T> value) {
        AtomicReference<T> found = new AtomicReference<>();
        // The supplier's value is stored on each poll because installer() drains its queue.
        // Calling the supplier again after the wait would return null.
        waitFor(what, () -> found.updateAndGet(last -> value.get()) != null);
        return found.get();
    }
}
