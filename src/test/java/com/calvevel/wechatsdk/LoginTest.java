/*
 * Drives a Unity game's WeChat login through the SDK. StandInServer answers both the YQ server's
 * User/fastReg and WeChat's /sns/ API and records each request, while UnityPlayer records the
 * messages sent to Unity. The tests cover a first login, a login requested before init finishes,
 * the cached login's three age bands, back presses and WeChat failures that send 5, a server code
 * 4 that reopens the login screen, and a refused verification. Helpers from SdkTestSupport start
 * the game, reach WeChat and wait on results; restartGame starts a new process that keeps its
 * preferences.
 */
package com.calvevel.wechatsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;
import com.yq.fm.sdk.YQFMGameCenter;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.YQFMSDKListener;
import com.yq.fm.sdk.bean.UToken;
import com.yq.sdk.user.YQUserCenter;
import com.yq.sdk.user.activity.YQLoginActivity;
import com.yq.sdk.user.bean.WXTokenBean;
import com.yq.sdk.user.constants.UserConstant;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

public class LoginTest extends SdkTestSupport {
    /**
     * Unity method passed to login; user-info JSON arrives under it, while result codes go to
     * CODE_CALLBACK.
     */
    static final String LOGIN_CALLBACK = "LoginCallBack";

    @Test
    public void firstLoginThroughWeChatSendsUserInfoToUnity() throws Exception {
        MainActivity game = initGame();
        game.login(LOGIN_CALLBACK);
        Intent toWeChat = tapWeChat(game);
        // The WeChat request asks for the snsapi_userinfo scope, read back from the intent's
        // extras.
        assertEquals("snsapi_userinfo", new SendAuth.Req(toWeChat.getExtras()).scope);
        answerAsWeChat(toWeChat, BaseResp.ErrCode.ERR_OK);

        JSONObject user = userInfo();
        StandInServer.Request reg = StandInServer.lastRequest("User/fastReg");
        // The openid and nickname sent to User/fastReg as otherName and otherUser are the same
        // values Unity receives.
        assertEquals(reg.param("otherName"), user.getString("openid"));
        assertEquals(reg.param("otherUser"), user.getString("nickname"));
        assertTrue(user.getString("headimgurl").startsWith("https://"));
        assertEquals(100, user.getInt("channelId"));
        assertEquals(game.userinfo.getUid(), user.getInt("uid"));
        assertEquals(game.userinfo.getuToken(), user.getString("token"));
        // Codes so far: 1 from init, 1 again after the update check, then 4 for the login.
        assertEquals(Arrays.asList("1", "1", "4"), received(OBJECT, CODE_CALLBACK));
        // the WeChat login is cached, encrypted
        assertEquals(2, cache().getAll().size());
        assertFalse(cache().getAll().toString().contains(user.getString("openid")));
    }

    @Test
    public void loginCalledBeforeInitFinishedIsKept() {
        MainActivity game = startGame();
        // init and login are called back to back without waiting, so login arrives while init is
        // still running; the login screen opens anyway.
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
        answerAsWeChat(tapWeChat(game), BaseResp.ErrCode.ERR_OK);
        String openid = userInfo().getString("openid");

        // younger than ONE_hours: no call to WeChat
        restartGame().login(LOGIN_CALLBACK);
        assertEquals(openid, userInfo().getString("openid"));
        assertEquals(List.of(), weChatCalls());

        // between ONE_hours and THIRTY_DAYS old: the token is refreshed first
        restartGame();
        // The cache time is moved back by exactly ONE_hours, so its age is at least that; the
        // refresh path calls refresh_token and then userinfo, in that order.
        ageCachedLogin(YQUserCenter.ONE_hours);
        // controller now holds the restarted game's activity.
        controller.get().login(LOGIN_CALLBACK);
        assertEquals(openid, userInfo().getString("openid"));
        assertEquals(List.of("/sns/oauth2/refresh_token", "/sns/userinfo"), weChatCalls());

        // older: the cache is dropped and WeChat is asked again
        restartGame();
        // Aged by THIRTY_DAYS, the cache is cleared and the login screen opens without calling
        // WeChat.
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
        // Back finishes the login screen with a result code; receiveResult delivers that result to
        // the game by hand.
        shadowOf(game).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        until("5 after back", () -> received(OBJECT, CODE_CALLBACK).contains("5"));

        // WeChat's app answers with the user's refusal
        game.login(LOGIN_CALLBACK);
        answerAsWeChat(tapWeChat(game), BaseResp.ErrCode.ERR_AUTH_DENIED);
        // The number of 5s grows by one per failure: 2 after the refusal and 3 after the error
        // code.
        until("5 after refusal", () -> count("5") == 2);

        // WeChat's API answers with an error code
        StandInServer.wxErrcode = 40029;
        game.login(LOGIN_CALLBACK);
        answerAsWeChat(tapWeChat(game), BaseResp.ErrCode.ERR_OK);
        until("5 after errcode", () -> count("5") == 3);
        // None of the three failures reached User/fastReg or gave Unity user info.
        assertTrue(StandInServer.requests("User/fastReg").isEmpty());
        assertTrue(received(OBJECT, LOGIN_CALLBACK).isEmpty());
    }

    @Test
    public void weChatRefusalClosesItsScreen() {
        MainActivity game = initGame();
        game.login(LOGIN_CALLBACK);
        // Cancelling in WeChat finishes the screen that answerAsWeChat returns.
        assertTrue(answerAsWeChat(tapWeChat(game), BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
    }

    @Test
    public void activityResultWithAnIntentWithoutExtrasIsHandled() {
        // A result intent without extras must not throw; the test passes just by completing.
        initGame().onActivityResult(1, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void yqCode4OpensTheLoginScreenAgain() throws Exception {
        // The server answers code 4 once, then answers normally.
        StandInServer.yqLoginCode4Times = 1;
        MainActivity game = initGame();
        game.login(LOGIN_CALLBACK);
        answerAsWeChat(tapWeChat(game), BaseResp.ErrCode.ERR_OK);
        // User/fastReg answers code 4: the login screen opens again, and Unity has no result yet
        Intent toWeChat = tapWeChat(game);
        assertEquals(Arrays.asList("1", "1"), received(OBJECT, CODE_CALLBACK));
        // The second WeChat answer completes the login, and fastReg's last request carries the
        // openid that Unity gets.
        answerAsWeChat(toWeChat, BaseResp.ErrCode.ERR_OK);
        String openid = userInfo().getString("openid");
        assertEquals(StandInServer.lastRequest("User/fastReg").param("otherName"), openid);
    }

    @Test
    public void refusedVerificationGivesUnityNoUserInfo() {
        StandInServer.refuseLoginVerify = true;
        List<UToken> results = new ArrayList<>();
        MainActivity game = initGame();
        // Captures the UToken from onAuthResult; the test then waits for it with until.
        YQFMGameCenter.setSDKListener(new YQFMSDKListener() {
            @Override
            public void onAuthResult(UToken token) {
                results.add(token);
            }
        });
        game.login(LOGIN_CALLBACK);
        answerAsWeChat(tapWeChat(game), BaseResp.ErrCode.ERR_OK);
        until("auth result", () -> !results.isEmpty());
        assertFalse(results.get(0).isSuc());
        // A failed token still sends 4 on the code callback, but Unity, the game and YQFMSDK are
        // left without user info or a token.
        assertEquals(Arrays.asList("1", "1", "4"), received(OBJECT, CODE_CALLBACK));
        assertTrue(received(OBJECT, LOGIN_CALLBACK).isEmpty());
        assertNull(game.userinfo);
        assertNull(YQFMSDK.getInstance().getUToken());
    }

    /** A new start of the game process: the SDK's state is gone, its preferences stay. */
    private MainActivity restartGame() throws Exception {
        // The old activity goes through pause, stop and destroy before the singletons are dropped.
        controller.pause().stop().destroy();
        // In-memory SDK state is dropped, while SharedPreferences survive, so the WeChat login
        // cache is kept.
        forgetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        // Replays the Application's attach and create hooks into YQFMSDK, as a new process would.
        YQFMSDK.getInstance().onAppAttachBaseContext(app, app.getBaseContext());
        YQFMSDK.getInstance().appCreate(app);
        // Cleared so the assertions after a restart see only what that restart caused;
        // weChatCalls, for one, starts empty.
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
        // Only the loaded token changes, and the preferences keep their stored time: with
        // ONE_hours, a time t becomes t minus ONE_hours.
        token.setTime(token.getTime() - millis);
    }

    private static List<String> weChatCalls() {
        List<String> paths = new ArrayList<>();
        for (StandInServer.Request request : StandInServer.requests()) {
            // Only WeChat API paths start with /sns/; YQ server paths such as User/fastReg do not.
            if (request.path.startsWith("/sns/")) {
                paths.add(request.path);
            }
        }
        return paths;
    }

    private static int count(String code) {
        // Counts the code callback messages exactly equal to code.
        return (int) received(OBJECT, CODE_CALLBACK).stream().filter(code::equals).count();
    }

    static SharedPreferences cache() {
        // The same SharedPreferences file the SDK caches the WeChat login in.
        return RuntimeEnvironment.getApplication().getSharedPreferences(UserConstant.SP_FILE_CACHE_WXLOGIN, Context.MODE_PRIVATE);
    }

    /** The user info Unity received last on the login callback. */
    static JSONObject userInfo() throws Exception {
        until("user info", () -> !received(OBJECT, LOGIN_CALLBACK).isEmpty());
        List<String> messages = received(OBJECT, LOGIN_CALLBACK);
        // Takes the last message, so after several logins the newest user info is returned.
        return new JSONObject(messages.get(messages.size() - 1));
    }
}
