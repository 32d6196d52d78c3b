package com.calvevel.wechatsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;
import com.yq.fm.sdk.YQFMGameCenter;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.YQFMSDKListener;
import com.yq.fm.sdk.bean.UToken;
import com.yq.fm.sdk.utils.ResourcesUtils;
import com.yq.sdk.common.utils.SPUtils;
import com.yq.sdk.user.YQUserCenter;
import com.yq.sdk.user.activity.YQLoginActivity;
import com.yq.sdk.user.activity.YQWxActivity;
import com.yq.sdk.user.bean.WXTokenBean;
import com.yq.sdk.user.constants.UserConstant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

public class LoginTest extends SdkTestSupport {
    static final String LOGIN_CALLBACK = "LoginCallBack";

    /** SPUtils keeps the preferences it opened in a static map, which outlives a test's application. */
    @Before
    public void forgetOpenedPreferences() throws Exception {
        forgetPreferences();
    }

    /**
     * Lets the SDK's background requests of this test end before its singletons are forgotten:
     * one ending later would build them again around this test's application. (Anti-addiction's
     * date request goes off this machine and builds nothing; it is not waited for.)
     */
    @After
    public void letBackgroundWorkEnd() {
        endBackgroundWork();
    }

    static void forgetPreferences() throws Exception {
        Field opened = SPUtils.class.getDeclaredField("mPreferences");
        opened.setAccessible(true);
        opened.set(null, null);
    }

    static void endBackgroundWork() {
        until("the SDK's background work", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread != Thread.currentThread() && Arrays.stream(thread.getStackTrace())
                        .anyMatch(frame -> frame.getClassName().startsWith("com.yq.")
                                && !frame.getClassName().startsWith("com.yq.fm.sdk.antiaddiction."))));
    }

    @Test
    public void firstLoginThroughWeChatSendsUserInfoToUnity() throws Exception {
        MainActivity game = initGame();
        game.login(LOGIN_CALLBACK);
        Intent toWeChat = tapWeChat(game);
        assertEquals("snsapi_userinfo", new SendAuth.Req(toWeChat.getExtras()).scope);
        answerWeChat(toWeChat, BaseResp.ErrCode.ERR_OK);

        JSONObject user = userInfo();
        StandInServer.Request reg = StandInServer.lastRequest("User/fastReg");
        assertEquals(reg.param("otherName"), user.getString("openid"));
        assertEquals(reg.param("otherUser"), user.getString("nickname"));
        assertTrue(user.getString("headimgurl").startsWith("https://"));
        assertEquals(100, user.getInt("channelId"));
        assertEquals(game.userinfo.getUid(), user.getInt("uid"));
        assertEquals(game.userinfo.getuToken(), user.getString("token"));
        assertEquals(Arrays.asList("1", "1", "4"), received(OBJECT, CODE_CALLBACK));
        // the WeChat login is cached, encrypted
        assertEquals(2, cache().getAll().size());
        assertFalse(cache().getAll().toString().contains(user.getString("openid")));
    }

    @Test
    public void loginCalledBeforeInitFinishedIsKept() {
        MainActivity game = startGame();
        game.init(OBJECT, CODE_CALLBACK);
        game.login(LOGIN_CALLBACK);
        nextStarted(YQLoginActivity.class.getName());
        // the update check is over: onInitResult gave Unity the init result a second time
        assertEquals(Arrays.asList("1", "1"), received(OBJECT, CODE_CALLBACK));
    }

    @Test
    public void laterLoginsUseTheCachedWeChatLoginByItsAge() throws Exception {
        MainActivity game = initGame();
        game.login(LOGIN_CALLBACK);
        answerWeChat(tapWeChat(game), BaseResp.ErrCode.ERR_OK);
        String openid = userInfo().getString("openid");

        // younger than ONE_hours: no call to WeChat
        restartGame().login(LOGIN_CALLBACK);
        assertEquals(openid, userInfo().getString("openid"));
        assertEquals(List.of(), weChatCalls());

        // between ONE_hours and THIRTY_DAYS old: the token is refreshed first
        restartGame();
        ageCachedLogin(YQUserCenter.ONE_hours);
        controller.get().login(LOGIN_CALLBACK);
        assertEquals(openid, userInfo().getString("openid"));
        assertEquals(List.of("/sns/oauth2/refresh_token", "/sns/userinfo"), weChatCalls());

        // older: the cache is dropped and WeChat is asked again
        restartGame();
        ageCachedLogin(YQUserCenter.THIRTY_DAYS);
        controller.get().login(LOGIN_CALLBACK);
        nextStarted(YQLoginActivity.class.getName());
        assertEquals(0, cache().getAll().size());
        assertEquals(List.of(), weChatCalls());
    }

    @Test
    public void backAndWeChatErrorsSendFive() {
        MainActivity game = initGame();
        game.login(LOGIN_CALLBACK);
        Intent loginIntent = nextStarted(YQLoginActivity.class.getName());
        YQLoginActivity login = Robolectric.buildActivity(YQLoginActivity.class, loginIntent).setup().get();
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(game).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        until("5 after back", () -> received(OBJECT, CODE_CALLBACK).contains("5"));

        // WeChat's app answers with the user's refusal
        game.login(LOGIN_CALLBACK);
        answerWeChat(tapWeChat(game), BaseResp.ErrCode.ERR_AUTH_DENIED);
        until("5 after refusal", () -> count("5") == 2);

        // WeChat's API answers with an error code
        StandInServer.wxErrcode = 40029;
        game.login(LOGIN_CALLBACK);
        answerWeChat(tapWeChat(game), BaseResp.ErrCode.ERR_OK);
        until("5 after errcode", () -> count("5") == 3);
        assertTrue(StandInServer.requests("User/fastReg").isEmpty());
        assertTrue(received(OBJECT, LOGIN_CALLBACK).isEmpty());
    }

    @Test
    public void yqCode4OpensTheLoginScreenAgain() throws Exception {
        StandInServer.yqLoginCode4Times = 1;
        MainActivity game = initGame();
        game.login(LOGIN_CALLBACK);
        answerWeChat(tapWeChat(game), BaseResp.ErrCode.ERR_OK);
        // User/fastReg answers code 4: the login screen opens again, and Unity has no result yet
        Intent toWeChat = tapWeChat(game);
        assertEquals(Arrays.asList("1", "1"), received(OBJECT, CODE_CALLBACK));
        answerWeChat(toWeChat, BaseResp.ErrCode.ERR_OK);
        String openid = userInfo().getString("openid");
        assertEquals(StandInServer.lastRequest("User/fastReg").param("otherName"), openid);
    }

    @Test
    public void refusedVerificationGivesUnityNoUserInfo() {
        StandInServer.refuseLoginVerify = true;
        List<UToken> results = new ArrayList<>();
        MainActivity game = initGame();
        YQFMGameCenter.setSDKListener(new YQFMSDKListener() {
            @Override
            public void onAuthResult(UToken token) {
                results.add(token);
            }
        });
        game.login(LOGIN_CALLBACK);
        answerWeChat(tapWeChat(game), BaseResp.ErrCode.ERR_OK);
        until("auth result", () -> !results.isEmpty());
        assertFalse(results.get(0).isSuc());
        assertEquals(Arrays.asList("1", "1", "4"), received(OBJECT, CODE_CALLBACK));
        assertTrue(received(OBJECT, LOGIN_CALLBACK).isEmpty());
        assertNull(game.userinfo);
        assertNull(YQFMSDK.getInstance().getUToken());
    }

    /** A new start of the game process: the SDK's state is gone, its preferences stay. */
    private MainActivity restartGame() throws Exception {
        controller.pause().stop().destroy();
        forgetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        YQFMSDK.getInstance().onAppAttachBaseContext(app, app.getBaseContext());
        YQFMSDK.getInstance().appCreate(app);
        UnityPlayer.clearMessages();
        StandInServer.clearRequests();
        return initGame();
    }

    /**
     * Makes the WeChat login the restarted game loaded from its cache older by that much (the
     * SDK's own classes read the real clock, which Robolectric does not shift).
     */
    private static void ageCachedLogin(long millis) {
        WXTokenBean token = YQUserCenter.getInstance().getWXTokenBean();
        token.setTime(token.getTime() - millis);
    }

    private static List<String> weChatCalls() {
        List<String> paths = new ArrayList<>();
        for (StandInServer.Request request : StandInServer.requests()) {
            if (request.path.startsWith("/sns/")) {
                paths.add(request.path);
            }
        }
        return paths;
    }

    private static int count(String code) {
        return (int) received(OBJECT, CODE_CALLBACK).stream().filter(code::equals).count();
    }

    static SharedPreferences cache() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(UserConstant.SP_FILE_CACHE_WXLOGIN, Context.MODE_PRIVATE);
    }

    /** The user info Unity received last on the login callback. */
    static JSONObject userInfo() throws Exception {
        until("user info", () -> !received(OBJECT, LOGIN_CALLBACK).isEmpty());
        List<String> messages = received(OBJECT, LOGIN_CALLBACK);
        return new JSONObject(messages.get(messages.size() - 1));
    }

    /**
     * On the login screen the game opened, ticks the agreement and taps the WeChat button; returns
     * the request the WeChat SDK then sends to WeChat's app.
     */
    static Intent tapWeChat(MainActivity game) {
        Intent loginIntent = nextStarted(YQLoginActivity.class.getName());
        YQLoginActivity login = Robolectric.buildActivity(YQLoginActivity.class, loginIntent).setup().get();
        View button = login.findViewById(ResourcesUtils.viewId("btn_wx"));
        assertFalse(button.isEnabled());
        ((CheckBox) login.findViewById(ResourcesUtils.viewId("cbAgreement"))).setChecked(true);
        assertTrue(button.performClick());
        shadowOf(game).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        return nextStarted("com.tencent.mm.plugin.base.stub.WXEntryActivity");
    }

    /** Plays WeChat's app: opens the game's WXEntryActivity with WeChat's SendAuth.Resp for that request. */
    static void answerWeChat(Intent request, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = new SendAuth.Req(request.getExtras()).state;
        resp.code = errCode == BaseResp.ErrCode.ERR_OK ? "code" + System.nanoTime() : null;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        int sdkVersion = request.getIntExtra("_mmessage_sdkVersion", 0);
        String game = RuntimeEnvironment.getApplication().getPackageName();
        Intent answer = new Intent().setClassName(game, game + ".wxapi.WXEntryActivity").putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdkVersion, "com.tencent.mm"));
        Robolectric.buildActivity(YQWxActivity.class, answer).setup();
    }

    /** The next activity started with that class name (others started meanwhile are passed over). */
    static Intent nextStarted(String className) {
        Intent[] found = new Intent[1];
        until("start of " + className, () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(className)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** waitFor, also letting the main looper's clock run on, for the SDK's delayed posts (100-200 ms). */
    static void until(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }
}
