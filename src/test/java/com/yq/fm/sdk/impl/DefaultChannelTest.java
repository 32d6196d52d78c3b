/*
 * Robolectric tests for the default channel, which is reached when the plugin list names no user
 * or pay plugin. Calls through YQFMGameCenter and the YQFMUser and YQFMPay singletons then open
 * HWGameActivity web pages or show SDK dialogs. The listener records each callback as a short
 * string in heard. Tests can therefore check both which callbacks came and their order, such as a
 * result code just before the event it reports. startDefaultChannel runs first in every test.
 * login drives the login page's H5API interface, and the other helpers read back what
 * StandInServer received.
 */
package com.yq.fm.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.calvevel.wechatsdk.MainActivity;
import com.calvevel.wechatsdk.SdkTestSupport;
import com.yq.fm.sdk.PluginFactory;
import com.yq.fm.sdk.YQFMGameCenter;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.YQFMSDKListener;
import com.yq.fm.sdk.bean.InitResult;
import com.yq.fm.sdk.bean.PayParams;
import com.yq.fm.sdk.bean.PayResult;
import com.yq.fm.sdk.bean.UToken;
import com.yq.fm.sdk.bean.UserExtraData;
import com.yq.fm.sdk.plugin.YQFMPay;
import com.yq.fm.sdk.plugin.YQFMUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

public class DefaultChannelTest extends SdkTestSupport {

    /** What the game's listener heard, e.g. "init", "result 4", "auth 1234567", "logout". */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * This logs one entry per callback. Auth entries carry the uid, and pay entries carry the
     * product name and extension, which the pay test matches against the order number.
     */
    private final YQFMSDKListener listener = new YQFMSDKListener() {
        @Override
        public void onResult(int code, String msg) {
            heard.add("result " + code);
        }

        @Override
        public void onInitResult(InitResult result) {
            heard.add("init");
        }

        @Override
        public void onAuthResult(UToken token) {
            heard.add("auth " + token.getUid());
        }

        @Override
        public void onLogout() {
            heard.add("logout");
        }

        @Override
        public void onPayResult(PayResult result) {
            heard.add("pay " + result.getProductName() + " " + result.getExtension());
        }

        @Override
        public void onExitResult() {
            heard.add("exit");
        }
    };

    @Test
    public void loginPagePostsSignedLoginAndGivesCode4AndTheVerifiedUser() {
        StandInServer.yqfmAppKey = "yqfm_test_appkey";
        StandInServer.interfaceStatus.put("exit", "0");
        // Because exit is marked 0 and login 1, the dialog checked at the end names only exit as
        // not yet connected.
        StandInServer.interfaceStatus.put("login", "1");
        MainActivity game = startDefaultChannel();
        // Init must be reported exactly once, even though the interface-status dialog follows.
        assertEquals(1, count("init"));

        HWGameActivity page = login(game, "player1");
        StandInServer.Request login = StandInServer.lastRequest("/h5/Index/login");
        assertEquals("player1", login.param("account"));
        assertEquals("1001", login.param("appId"));
        assertTrue(heard.contains("result 4"));
        // The openId is "hw" followed by 20 lowercase hex characters, read back from the
        // /yqfm/auth verification request.
        assertTrue(openIdOf().matches("hw[0-9a-f]{20}"));
        assertTrue(page.isFinishing());
        // Result 5 is what backing out of the login page gives, so a completed login must not
        // report it.
        assertFalse(heard.contains("result 5"));
        assertEquals(Arrays.asList("信息", "exit、这几个接口还没接入！", "确定"), texts(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void withNoUserOrPayPluginCallsReachTheDefaultChannelWhichBeforeLoginOnlyToasts() {
        MainActivity game = startDefaultChannel();
        // Neither singleton has a plugin that supports these calls, which is why they fall through
        // to the default channel.
        assertFalse(YQFMUser.getInstance().isSupport("login"));
        assertFalse(YQFMPay.getInstance().isSupport("pay"));

        YQFMGameCenter.logout();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Before login, logout only toasts and opens no confirm dialog, and pay only toasts and
        // starts no page.
        assertNull(ShadowDialog.getLatestDialog());
        YQFMPay.getInstance().pay(payParams());
        assertEquals("还没登陆，请先登陆", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        YQFMGameCenter.login();
        HWGameActivity page = openPage(shadowOf(game).getNextStartedActivity());
        // Leaving the login page with back finishes it, and result 5 is the newest entry heard.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals("result 5", heard.get(heard.size() - 1));

        // Exit works even before login: confirming posts method exit to /h5/Index/exitout, and
        // result 33 comes just before the exit callback.
        YQFMGameCenter.exit();
        tap(ShadowDialog.getLatestDialog(), "确定");
        waitFor("exit", () -> heard.contains("exit"));
        assertEquals("exit", StandInServer.lastRequest("/h5/Index/exitout").param("method"));
        assertEquals("result 33", heard.get(heard.indexOf("exit") - 1));
    }

    @Test
    public void payPagePostsTheOrderLoadsPayFinishAndCloseGivesCode10AndTheGameBack() {
        MainActivity game = startDefaultChannel();
        login(game, "player2");
        // A null order is turned away with a toast before anything is posted.
        YQFMPay.getInstance().pay(null);
        assertEquals("支付数据为空，请检查数据", ShadowToast.getTextOfLatestToast());

        YQFMGameCenter.orderAndPay(payParams());
        waitFor("pay page", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(YQFMSDK.getInstance().getURL("payURL"), intent.getStringExtra("url"));
        // The price of 600 in the params arrives here as "6" and on the page as "￥6", while the
        // pay post below keeps 600. The subject is the product description and the account is the
        // role name.
        assertEquals("6", intent.getStringExtra("price"));
        assertEquals("60钻石", intent.getStringExtra("subject"));
        assertEquals("勇者", intent.getStringExtra("account"));
        HWGameActivity page = openPage(intent);
        ShadowWebView web = shadowOf(page.mWebView);
        // The test calls onPageFinished itself, and the page answers by loading a
        // javascript:payWay(...) URL that carries the price.
        web.getWebViewClient().onPageFinished(page.mWebView, intent.getStringExtra("url"));
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:payWay("));
        assertTrue(web.getLastLoadedUrl().contains("￥6"));

        // This is the call that the pay page's script makes. The page then posts the order and
        // loads the payFinish address.
        page.invoke("{\"method\":\"pay\",\"subject\":\"60钻石\",\"account\":\"勇者\",\"price\":\"￥6\"}");
        waitFor("pay finish page", () -> YQFMSDK.getInstance().getURL("payFinish").equals(web.getLastLoadedUrl()));
        StandInServer.Request pay = StandInServer.lastRequest("/h5/Index/pay");
        String cpOrderNo = pay.param("cpOrderId");
        assertNotNull(cpOrderNo);
        assertEquals(openIdOf(), pay.param("openId"));
        assertEquals("600", pay.param("amount"));
        // The extension sent is the cpOrderId, not the "ext" set in the params. The pay callback
        // later reports this same value.
        assertEquals(cpOrderNo, pay.param("extension"));

        // A success result followed by close gives result 10 just before the pay entry. The page
        // also starts MainActivity again and finishes.
        page.jfResult("success");
        page.close();
        waitFor("pay result", () -> heard.contains("pay 钻石 " + cpOrderNo));
        assertEquals("result 10", heard.get(heard.indexOf("pay 钻石 " + cpOrderNo) - 1));
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void loginPageLoadsLinksOfItsOwnHostOnlyAndBearsAPhoneLinkWithNoDialer() {
        MainActivity game = startDefaultChannel();
        YQFMGameCenter.login();
        HWGameActivity page = openPage(shadowOf(game).getNextStartedActivity());
        ShadowWebView web = shadowOf(page.mWebView);
        String loginUrl = web.getLastLoadedUrl();
        // A link to another host leaves the last loaded URL unchanged, while the payFinish address
        // is loaded.
        web.getWebViewClient().shouldOverrideUrlLoading(page.mWebView, "http://elsewhere.example/login.html");
        assertEquals(loginUrl, web.getLastLoadedUrl());
        web.getWebViewClient().shouldOverrideUrlLoading(page.mWebView, YQFMSDK.getInstance().getURL("payFinish"));
        assertEquals(YQFMSDK.getInstance().getURL("payFinish"), web.getLastLoadedUrl());

        // With checkActivities(true), a tel: link that no activity can take throws inside the
        // page, which must handle it and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        web.getWebViewClient().shouldOverrideUrlLoading(page.mWebView, "tel:10086");
        assertFalse(page.isFinishing());
    }

    @Test
    public void logoutAsksAndPostsSubmitPostsRoleDataExitAsksAndPosts() {
        MainActivity game = startDefaultChannel();
        login(game, "player3");

        UserExtraData role = new UserExtraData();
        role.setDataType(2);
        role.setRoleID("r1");
        role.setRoleName("勇者");
        role.setRoleLevel("10");
        role.setServerID(7);
        role.setServerName("一区");
        YQFMGameCenter.submitExtraData(role);
        // Role data is posted asynchronously, so this waits for the request. The account is the
        // openId, and the numbers are sent as strings.
        StandInServer.Request submit = await("/h5/Index/submit");
        assertEquals(openIdOf(), submit.param("accounts"));
        assertEquals("勇者", submit.param("roleName"));
        assertEquals("7", submit.param("serverID"));
        assertEquals("2", submit.param("dataType"));

        YQFMGameCenter.logout();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Logout first asks in a dialog, and only its confirm button posts /h5/Index/logout and
        // reports result 8 before logout.
        assertEquals("切换账号", texts(ask).get(0));
        tap(ask, "确定");
        waitFor("logout", () -> heard.contains("logout"));
        assertEquals(openIdOf(), StandInServer.lastRequest("/h5/Index/logout").param("openId"));
        assertEquals("result 8", heard.get(heard.indexOf("logout") - 1));
        // logged out: the exit below is sent for the next login
        heard.clear();
        // heard was cleared above, so this login's wait cannot be met by the earlier auth entry.
        login(game, "player3");

        YQFMGameCenter.exit();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The exit dialog after a login differs from the one shown before login, and confirming it
        // sends the current openId.
        assertEquals("提示(SDK)", texts(exit).get(0));
        tap(exit, "确定");
        waitFor("exit", () -> heard.contains("exit"));
        assertEquals(openIdOf(), StandInServer.lastRequest("/h5/Index/exitout").param("openId"));
        assertEquals("result 33", heard.get(heard.indexOf("exit") - 1));
    }

    // ---- helpers ----

    /** Starts the game with a plugin list that names no plugins, and inits as the game does. */
    private MainActivity startDefaultChannel() {
        // loadPluginInfo reads through this wrapper, so it sees the system asset manager instead
        // of the application's own assets.
        PluginFactory.getInstance().loadPluginInfo(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        MainActivity game = startGame();
        // The listener is set before init so that the init callback is recorded.
        YQFMGameCenter.setSDKListener(listener);
        YQFMGameCenter.init(game);
        // Login needs loginURL from the address list fetched during init, so this waits for both
        // the callback and the address.
        waitFor("init", () -> heard.contains("init") && YQFMSDK.getInstance().getURL("loginURL") != null);
        return game;
    }

    /** Logs in on the login page as its script does; returns the page. */
    private HWGameActivity login(MainActivity game, String account) {
        YQFMGameCenter.login();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(HWGameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(YQFMSDK.getInstance().getURL("loginURL"), intent.getStringExtra("url"));
        HWGameActivity page = openPage(intent);
        page.invoke("{\"method\":\"login\",\"account\":\"" + account + "\",\"password\":\"pw\"}");
        // Any non-zero auth entry already in heard satisfies this at once. The auth 0 entry is
        // excluded, so an auth carrying uid 0 does not count as a login.
        waitFor("auth", () -> heard.stream().anyMatch(s -> s.startsWith("auth ") && !s.equals("auth 0")));
        return page;
    }

    /** The openId the login verification was sent (its extension is "openId=..."). */
    private static String openIdOf() {
        // The verification extension is URL-encoded, for example "openId=hw..." encoded. Decoding
        // it and cutting the seven-character prefix leaves the openId.
        return URLDecoder.decode(StandInServer.lastRequest("/yqfm/auth").param("extension"), StandardCharsets.UTF_8)
                .substring("openId=".length());
    }

    private static StandInServer.Request await(String path) {
        // This returns as soon as any request to the path has been recorded. An earlier request to
        // the same path would satisfy it at once.
        waitFor(path, () -> StandInServer.lastRequest(path) != null);
        return StandInServer.lastRequest(path);
    }

    private static PayParams payParams() {
        PayParams params = new PayParams();
        params.setProductId("p1");
        params.setProductName("钻石");
        params.setProductDesc("60钻石");
        params.setPrice(600);
        params.setBuyNum(1);
        params.setRoleId("r1");
        params.setRoleName("勇者");
        params.setRoleLevel(10);
        params.setServerId("s1");
        params.setServerName("一区");
        params.setVip("1");
        params.setUnion("u");
        params.setExtension("ext");
        return params;
    }

    private HWGameActivity openPage(Intent intent) {
        HWGameActivity activity = Robolectric.buildActivity(HWGameActivity.class, intent).setup().get();
        // The page must load the url extra while it is created. The object registered as H5API is
        // an HWGameActivity, and tests use it both for the script calls and to check finishing.
        assertEquals(intent.getStringExtra("url"), shadowOf(activity.mWebView).getLastLoadedUrl());
        return (HWGameActivity) shadowOf(activity.mWebView).getJavascriptInterface("H5API");
    }

    /**
     * This counts exact matches only, so "result 4" does not count toward "result".
     */
    private int count(String event) {
        int n = 0;
        for (String s : heard) {
            if (s.equals(event)) {
                n++;
            }
        }
        return n;
    }
}
