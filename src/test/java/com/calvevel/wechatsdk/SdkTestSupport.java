package com.calvevel.wechatsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.utils.HttpUtils;
import com.yq.fm.sdk.utils.ResourcesUtils;
import com.yq.sdk.common.utils.SPUtils;
import com.yq.sdk.user.activity.YQLoginActivity;
import com.yq.sdk.user.activity.YQWxActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * What the tests share: the stand-in servers on loopback (WeChat's API host sent to them), Unity's
 * received messages, a game activity started as Unity starts it, and fresh SDK singletons for
 * each test (Robolectric keeps static state between the tests of one class); then the parts the
 * tests play: WeChat's app, the player on the login screen and dialogs, the end of the process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    /**
     * The Unity object and method the init result goes to; received() matches on both.
     */
    protected static final String OBJECT = "WechatComponent";
    protected static final String CODE_CALLBACK = "CodeCallBackFunc";

    /**
     * Classes whose static fields of their own type are cleared after each test. A class left out
     * here carries its instance into the next test.
     */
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

    /**
     * Never reset, so each consent's code differs from all earlier ones in the run; the first is
     * "code1".
     */
    private static int weChatCodes;

    protected ActivityController<MainActivity> controller;

    @Before
    public void startServers() throws Exception {
        // Started before every test because a test may stop it and not start it again.
        StandInServer.start();
        StandInServer.reset();
        System.setProperty("gz.http.redirect", "api.weixin.qq.com=" + StandInServer.baseUrl());
        // Without this, an earlier test's messages would be matched by received(...).get(0).
        UnityPlayer.clearMessages();
        // SPUtils keeps the preferences it opened in a static map, which outlives a test's application
        Field opened = SPUtils.class.getDeclaredField("mPreferences");
        opened.setAccessible(true);
        opened.set(null, null);
    }

    /**
     * Forgets the SDK's singletons, as a new start of the game process does, once the SDK's
     * background requests have ended: one ending later would build them again around the next test
     * or the restarted game. (Anti-addiction's date request goes off this machine and builds
     * nothing; it is not waited for.)
     */
    @After
    public void forgetSingletons() throws Exception {
        // Must come first: a request still running could build a singleton again after it was
        // cleared.
        awaitBackgroundWork();
        for (String name : SINGLETONS) {
            // A misspelt name throws ClassNotFoundException here, so the test fails in teardown.
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                // Only a static field typed as the class itself counts as the instance. A static
                // held under an interface or other type is kept.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Waits until no thread but this one runs the SDK's code (anti-addiction's date request aside). */
    protected static void awaitBackgroundWork() {
        // A thread counts as busy while any frame is in a com.yq. package outside
        // com.yq.fm.sdk.antiaddiction. until() is used so delayed main-looper posts run and let
        // those threads finish.
        until("the SDK's background work", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread != Thread.currentThread() && Arrays.stream(thread.getStackTrace())
                        .anyMatch(frame -> frame.getClassName().startsWith("com.yq.")
                                && !frame.getClassName().startsWith("com.yq.fm.sdk.antiaddiction."))));
    }

    /** Starts MainActivity as Unity launches it. */
    protected MainActivity startGame() {
        // setup() runs create, start, postCreate, resume and visible. The controller is kept so
        // tests can pause and resume the game.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Starts the game and calls init as Unity does, until Unity has received the init result "1". */
    protected MainActivity initGame() {
        MainActivity activity = startGame();
        // init answers asynchronously; the wait fails after about 30 s if "1" never arrives.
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
        // 1500 rounds of 20 ms sleep is 30 s, plus the time the idling and checks take.
        for (int i = 0; i < 1500; i++) {
            // idle() runs only tasks already due; tasks posted with a delay need until()'s
            // idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the first sleep, so one that already holds returns
            // at once.
            sleep(20);
        }
        // All of Unity's messages go into the failure text to show what arrived instead.
        fail("timed out waiting for " + what + "; Unity received " + UnityPlayer.getMessages());
    }

    /** waitFor, also letting the main looper's clock run on, for the SDK's delayed posts (100-200 ms). */
    protected static void until(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each round moves the looper clock 50 ms, so a post delayed 100-200 ms runs within
            // two to four rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Lets queued main-thread and background work settle for about that many milliseconds. */
    protected static void settle(long millis) {
        // Integer division: settle(100) runs 5 rounds and settle(10) none, but the final idle
        // always runs.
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
            // Turned into a failure so callers need not declare InterruptedException.
            throw new AssertionError(e);
        }
    }

    /** The next activity started with that class name (others started meanwhile are passed over). */
    protected static Intent nextStarted(String className) {
        // One-element array, so the lambda can hand the intent out.
        Intent[] found = new Intent[1];
        until("start of " + className, () -> {
            Intent next;
            // getNextStartedActivity removes each intent it returns, so intents passed over are
            // gone for later calls.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // An implicit intent has no component and is skipped.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(className)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        // Not null: until() fails the test otherwise.
        return found[0];
    }

    /**
     * On the login screen the game opened, ticks the agreement and taps the WeChat button; returns
     * the request the WeChat SDK then sends to WeChat's app.
     */
    protected static Intent tapWeChat(MainActivity game) {
        Intent loginIntent = nextStarted(YQLoginActivity.class.getName());
        YQLoginActivity login = Robolectric.buildActivity(YQLoginActivity.class, loginIntent).setup().get();
        View button = login.findViewById(ResourcesUtils.viewId("btn_wx"));
        // The button must be disabled before the agreement is ticked.
        assertFalse(button.isEnabled());
        ((CheckBox) login.findViewById(ResourcesUtils.viewId("cbAgreement"))).setChecked(true);
        // performClick returns true only if a click listener ran.
        assertTrue(button.performClick());
        // The login activity was built directly, not launched by the game, so its result is handed
        // to the game by hand, with the login intent as the request.
        shadowOf(game).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        // Only the class name is matched; this activity belongs to WeChat's app.
        return nextStarted("com.tencent.mm.plugin.base.stub.WXEntryActivity");
    }

    /**
     * Plays WeChat's app: opens the game's WXEntryActivity with WeChat's SendAuth.Resp for that
     * request and the OpenSDK's message fields (a new code, so a new user, for each consent);
     * returns that activity.
     */
    protected static YQWxActivity answerAsWeChat(Intent request, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // The state is copied from the request, so the answer belongs to that request.
        resp.state = new SendAuth.Req(request.getExtras()).state;
        // Pre-increment: the first consent gets "code1". A refused or failed consent carries no
        // code.
        resp.code = errCode == BaseResp.ErrCode.ERR_OK ? "code" + ++weChatCodes : null;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The answer repeats the request's SDK version; 0 if the request carries none.
        int sdkVersion = request.getIntExtra("_mmessage_sdkVersion", 0);
        String game = RuntimeEnvironment.getApplication().getPackageName();
        // The entry activity sits in the game's own package under ".wxapi".
        Intent answer = new Intent().setClassName(game, game + ".wxapi.WXEntryActivity").putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdkVersion, "com.tencent.mm"));
        return Robolectric.buildActivity(YQWxActivity.class, answer).setup().get();
    }

    /**
     * Hands the framework the login result the yqmw channel builds (YQMWSdk.loginListener) from the
     * YQ server's session for that WeChat user.
     */
    protected static void yqmwLoginResult(String openid, String nickname) {
        String reg = HttpUtils.httpPost(StandInServer.baseUrl() + "/yq/User/fastReg",
                Collections.singletonMap("otherName", openid));
        String sessionId;
        try {
            sessionId = new JSONObject(reg).getJSONObject("data").getString("sessionId");
        } catch (Exception e) {
            throw new AssertionError(reg, e);
        }
        // openid and nickname go in as they are, so neither may contain a quote, a backslash or
        // "&".
        YQFMSDK.getInstance().onLoginResult("sessionId=" + sessionId + "&yqSVCode=1.0.0&platformVersion=1.0.0"
                + "&wxUserInfo={\"openid\":\"" + openid + "\",\"nickname\":\"" + nickname + "\"}");
    }

    /** The dialog shown last, once it shows. */
    protected static Dialog shownDialog() {
        // Any latest dialog that is showing counts, so a test expecting a new dialog resets
        // ShadowDialog first.
        until("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog's visible texts, in layout order (empty ones left out). */
    protected static List<String> texts(Dialog dialog) {
        return textViews(dialog.getWindow().getDecorView()).map(view -> view.getText().toString())
                .filter(text -> !text.isEmpty()).collect(Collectors.toList());
    }

    /** The dialog's first visible view showing exactly that text, or null. */
    protected static View find(Dialog dialog, String text) {
        // contentEquals compares characters, so styled (Spanned) text matches too.
        return textViews(dialog.getWindow().getDecorView()).filter(view -> text.contentEquals(view.getText()))
                .findFirst().orElse(null);
    }

    /** Touches the dialog's one visible view showing exactly that text, then runs the main looper. */
    protected static void tap(Dialog dialog, String text) {
        List<TextView> found = textViews(dialog.getWindow().getDecorView())
                .filter(view -> text.contentEquals(view.getText())).collect(Collectors.toList());
        // Exactly one match is required, so an ambiguous label fails and lists the dialog's texts
        // instead of tapping the wrong view.
        assertEquals("views showing " + text + " in " + texts(dialog), 1, found.size());
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Stream<TextView> textViews(View view) {
        // A view that is not visible hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return Stream.empty();
        }
        // The view's own text comes before its children's, which gives layout order.
        Stream<TextView> own = view instanceof TextView ? Stream.of((TextView) view) : Stream.empty();
        if (!(view instanceof ViewGroup)) {
            return own;
        }
        ViewGroup group = (ViewGroup) view;
        return Stream.concat(own, IntStream.range(0, group.getChildCount()).boxed()
                .flatMap(i -> textViews(group.getChildAt(i))));
    }

    /** Whether any log line so far carries that text. */
    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // A log item's msg can be null.
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The app's string resource of that name. */
    protected static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(ResourcesUtils.stringId(name));
    }

    /** Stands in for the end of the process: refuses System.exit and keeps the statuses asked. */
    public static final class ExitRefused extends SecurityManager {
        /**
         * Synchronized because an exit may be asked for from any thread.
         */
        public final List<Integer> asked = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkPermission(Permission permission, Object context) {
        }

        @Override
        public void checkExit(int status) {
            asked.add(status);
            // Throwing makes System.exit come back to its caller as an exception instead of ending
            // the JVM.
            throw new SecurityException("System.exit(" + status + ")");
        }
    }
}
