/*
 * Exercises small SDK helpers one at a time. It covers DownloadDist fetching from StandInServer
 * with its callbacks, delayed TimeTaskUtils tasks, PathUtils directories and Arrays.contain. It
 * also covers YQGameCenter's activity count and the debug switch that gates LogUtils,
 * DialogHelper's rationale dialog and SDKDataUtils signing. Each test sets the server flags or
 * environment it needs before the call, and asynchronous outcomes are awaited through waitFor or a
 * CountDownLatch.
 */
package com.yq.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;

import com.calvevel.wechatsdk.SdkTestSupport;
import com.yq.fm.sdk.utils.Arrays;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.PathUtils;
import com.yq.fm.sdk.utils.TimeTaskUtils;
import com.yq.sdk.common.helper.DialogHelper;
import com.yq.sdk.common.http.DownloadDist;
import com.yq.sdk.common.utils.SDKDataUtils;
import com.yq.sdk.gamecenter.YQGameCenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInServer;

public class StandaloneHelpersTest extends SdkTestSupport {

    @Test
    public void downloadDistWritesDistZipAndReportsItsProgress() throws Exception {
        // 5000 bytes of value 7, so begin should report 5000 as its max, the last progress 5000,
        // and the saved file must match byte for byte.
        byte[] bytes = new byte[5000];
        java.util.Arrays.fill(bytes, (byte) 7);
        StandInServer.apkBytes = bytes;
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dist/web");
        List<String> events = new ArrayList<>();
        DownloadDist.DownloadCallBack callBack = new DownloadDist.DownloadCallBack() {
            public void begin(int max) {
                events.add("begin " + max);
            }

            public void progress(int speed) {
                events.add("progress " + speed);
            }

            public void finish(String path, File file) {
                events.add("finish " + path);
            }

            public void error(String msg) {
                events.add("error " + msg);
            }
        };
        DownloadDist download = new DownloadDist(RuntimeEnvironment.getApplication());
        String url = StandInServer.baseUrl() + "/yqfm/apk/dist.apk";
        download.download(url, dir.getPath(), callBack);
        // The download is saved as "dist.zip" in the target directory even though the URL names
        // "dist.apk".
        File dist = new File(dir, "dist.zip");
        waitFor("finish", () -> events.contains("finish " + dist.getAbsolutePath()));
        assertEquals("begin 5000", events.get(0));
        // Finish is the last event, so the final progress of 5000 is second to last.
        assertEquals("progress 5000", events.get(events.size() - 2));
        assertArrayEquals(bytes, Files.readAllBytes(dist.toPath()));

        events.clear();
        download.download("", dir.getPath(), callBack);
        // An empty address fails synchronously: the error is already recorded when download
        // returns.
        assertEquals(List.of("error 地址为空"), events);
        // With apkMissing set, the server refuses the file and the failure reaches error
        // asynchronously.
        StandInServer.apkMissing = true;
        download.download(url, dir.getPath(), callBack);
        waitFor("error", () -> events.contains("error 下载错误"));
    }

    @Test
    public void timeTaskRunsAfterItsDelayUnlessStopped() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        AtomicBoolean stoppedRan = new AtomicBoolean();
        // This 50 ms task is stopped right after starting, so it must never run.
        TimeTaskUtils stopped = new TimeTaskUtils(50, task(() -> stoppedRan.set(true)));
        stopped.startTask();
        stopped.stopTask();
        // Once the 200 ms task has run, more than enough time has passed for the stopped 50 ms
        // task to have fired, so stoppedRan staying false is meaningful.
        new TimeTaskUtils(200, task(ran::countDown)).startTask();
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        assertFalse(stoppedRan.get());
    }

    @Test
    public void pathsArraysActivityCountAndDebugSwitch() {
        Context context = RuntimeEnvironment.getApplication();
        PathUtils paths = new PathUtils();
        String internal = paths.getPhoneInfoPathInInternalSpace(context);
        // The internal path is filesDir plus "/YQFM/PHONE_INFO", and the call also creates that
        // directory.
        assertEquals(context.getFilesDir().getAbsolutePath() + "/YQFM/PHONE_INFO", internal);
        assertTrue(new File(internal).isDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With external storage removed, the SD card path is null.
        assertNull(paths.getPhoneInfoPathInSDCardAppSpace(context));

        assertTrue(Arrays.contain(new String[]{"a", "b"}, "b"));
        assertFalse(Arrays.contain(new String[]{"a", "b"}, "c"));
        // A null array gives false instead of throwing.
        assertFalse(Arrays.contain(null, "a"));

        // The count starts at 0, rises to 1 once the game activity starts and drops back to 0
        // after destroy.
        assertEquals(0, YQGameCenter.getActivityCount());
        startGame();
        assertEquals(1, YQGameCenter.getActivityCount());
        controller.pause().stop().destroy();
        assertEquals(0, YQGameCenter.getActivityCount());

        // LogUtils.w writes only while debug is on, so just the second probe appears in the log.
        YQGameCenter.setDebug(false);
        LogUtils.w("debug-off-probe");
        YQGameCenter.setDebug(true);
        LogUtils.w("debug-on-probe");
        assertFalse(logged("debug-off-probe"));
        assertTrue(logged("debug-on-probe"));
    }

    @Test
    public void rationaleDialogAlwaysAnswersTheRequest() {
        List<Boolean> answers = new ArrayList<>();
        DialogHelper.showRationaleDialog(answers::add);
        // With no started activity the dialog cannot show, so the callback is answered false at
        // once.
        assertEquals(List.of(false), answers);
        startGame();
        DialogHelper.showRationaleDialog(answers::add);
        Dialog dialog = shownDialog();
        dialog.onBackPressed();
        // Back does not dismiss the dialog; only its button answers, and it answers true.
        assertTrue(dialog.isShowing());
        tap(dialog, "确定");
        assertEquals(List.of(false, true), answers);
    }

    @Test
    public void anEmptyMapIsSigned() {
        SDKDataUtils.initSDKData(RuntimeEnvironment.getApplication());
        // Even an empty map gets a "sign" entry once SDK data is initialised.
        assertTrue(SDKDataUtils.signMapData(new HashMap<>()).containsKey("sign"));
    }

    private static TimerTask task(Runnable body) {
        // Wraps a Runnable in a TimerTask, the form TimeTaskUtils accepts.
        return new TimerTask() {
            @Override
            public void run() {
                body.run();
            }
        };
    }
}
