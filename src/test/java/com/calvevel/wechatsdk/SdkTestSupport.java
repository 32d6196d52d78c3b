package com.calvevel.wechatsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the tests share: the stand-in servers on loopback (WeChat's API host sent to them), Unity's
 * received messages, a game activity started as Unity starts it, and fresh SDK singletons for
 * each test (Robolectric keeps static state between the tests of one class).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    protected static final String OBJECT = "WechatComponent";
    protected static final String CODE_CALLBACK = "CodeCallBackFunc";

    private static final String[] SINGLETONS = {
            "com.yq.fm.sdk.YQFMSDK", "com.yq.fm.sdk.PluginFactory", "com.yq.fm.sdk.updata.ApkUpdata",
            "com.yq.fm.sdk.antiaddiction.YQFMAntiAddiction", "com.yq.fm.sdk.plugin.YQFMUser",
            "com.yq.fm.sdk.plugin.YQFMWithdraw", "com.yq.fm.sdk.plugin.YQFMAnalytics", "com.yq.fm.sdk.plugin.YQFMPush",
            "com.yq.fm.sdk.plugin.YQFMDownload", "com.yq.fm.sdk.plugin.YQFMPay", "com.yq.fm.sdk.plugin.YQFMPermission",
            "com.yq.fm.sdk.plugin.manager.YQFMAnalyticsManager", "com.yq.fm.sdk.plugin.YQFMShare",
            "com.yq.fm.sdk.plugin.YQFMIdentify", "com.yq.fm.sdk.impl.YQFMSDKDefaultSDK", "com.yq.fm.sdk.yqmw.YQMWSdk",
            "com.yq.fm.sdk.download.FileDownloadManager", "com.yq.fm.sdk.utils.DevelopInfoUtils",
            "com.yq.fm.sdk.utils.YQFMCheckUtils", "com.yq.sdk.user.YQUserCenter", "com.yq.sdk.user.WXAPIManager",
            "com.yq.sdk.pay.YQPayCenter", "com.yq.sdk.common.YQSdk", "com.yq.sdk.common.manager.SDKManager",
            "com.yq.sdk.common.manager.YQHttpManager", "com.yq.sdk.common.utils.SDKCheckUtils",
            "com.yq.sdk.common.utils.EncryptUtil"};

    protected ActivityController<MainActivity> controller;

    @Before
    public void startServers() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        System.setProperty("gz.http.redirect", "api.weixin.qq.com=" + StandInServer.baseUrl());
        UnityPlayer.clearMessages();
    }

    @After
    public void forgetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Starts MainActivity as Unity launches it. */
    protected MainActivity startGame() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Starts the game and calls init as Unity does, until Unity has received the init result "1". */
    protected MainActivity initGame() {
        MainActivity activity = startGame();
        activity.init(OBJECT, CODE_CALLBACK);
        waitFor("init result 1", () -> received(OBJECT, CODE_CALLBACK).contains("1"));
        return activity;
    }

    /** The messages Unity received on that object and method, in order. */
    protected static List<String> received(String object, String method) {
        List<String> messages = new ArrayList<>();
        for (UnityPlayer.Message message : UnityPlayer.getMessages()) {
            if (message.object.equals(object) && message.method.equals(method)) {
                messages.add(message.message);
            }
        }
        return messages;
    }

    /**
     * Runs the main looper and lets the background threads work until the condition holds (about
     * 30 s at most). Robolectric's clock stands still, so the wait counts real sleeps.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("timed out waiting for " + what + "; Unity received " + UnityPlayer.getMessages());
    }

    /** Lets queued main-thread and background work settle for about that many milliseconds. */
    protected static void settle(long millis) {
        for (long i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
