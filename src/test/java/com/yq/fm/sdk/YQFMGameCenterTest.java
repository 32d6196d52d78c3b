/*
 * Drives YQFMGameCenter's calls made after a login through the yqmw channel, with StandInServer
 * answering over loopback. Each test sets StandInServer's switches (order code, real-name need,
 * refused withdraw, a stopped server). It then reads the requests StandInServer recorded, the
 * PayParams or callback results, and the dialogs and toasts shown. The private login helper reuses
 * an activity the test already started, waits for the address list, hands over the yqmw login
 * result and waits for a successful token. Only the no-login test calls the SDK before logging in.
 */
package com.yq.fm.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvevel.wechatsdk.MainActivity;
import com.calvevel.wechatsdk.SdkTestSupport;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.yq.fm.sdk.antiaddiction.YQFMAntiAddictionActivity;
import com.yq.fm.sdk.bean.PayParams;
import com.yq.fm.sdk.bean.ShareParams;
import com.yq.fm.sdk.bean.UserExtraData;
import com.yq.fm.sdk.bean.WithdrawBean;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.inter.IAnalytics;
import com.yq.fm.sdk.plugin.YQFMAnalytics;
import com.yq.fm.sdk.plugin.YQFMDownload;
import com.yq.fm.sdk.plugin.YQFMPay;
import com.yq.fm.sdk.plugin.YQFMPush;
import com.yq.fm.sdk.plugin.YQFMShare;
import com.yq.fm.sdk.plugin.YQFMWithdraw;
import com.yq.fm.sdk.utils.YQFMCheckUtils;
import com.yq.fm.sdk.view.CommonDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/** The public calls a game makes after login: orders and payment, withdraw, role data, the plugins left out. */
public class YQFMGameCenterTest extends SdkTestSupport {
    /**
     * WeChat openid used for every login here; the withdraw test also sends it as openId and
     * expects it back in the cashOut request.
     */
    private static final String OPENID = "o_game_center_test_openid_01";
    /**
     * Toast text the tests expect whenever an order yields no number; the no-login test waits for
     * it three times.
     */
    private static final String ORDER_FAIL = "获取订单号失败，麻烦重新购买！";

    /**
     * JUnit makes a new instance per test, so this starts null; initGame or login sets it, and
     * login reuses it.
     */
    private MainActivity activity;

    @Test
    public void orderCode0FillsTheParamsAndPaysThroughTheYqmwPlugin() throws Exception {
        login();
        StandInServer.yqfmAppKey = "yqfm_test_appkey";
        PayParams params = payParams();
        // Order and pay run in the background; the test polls until the order number is written
        // back into params.
        YQFMGameCenter.orderAndPay(params);
        waitFor("order number", () -> params.getOrderID() != null);

        StandInServer.Request order = StandInServer.lastRequest("/yqfm/order");
        // The money is price times count, 600 × 2 = 1200; payParams sets no orderExt, so none is
        // sent.
        assertEquals("1200", order.param("money"));
        assertEquals(String.valueOf(YQFMSDK.getInstance().getUToken().getUid()), order.param("userID"));
        assertNull(order.param("orderExt"));
        assertEquals("wxpay", params.getPayWay());
        assertEquals(StandInServer.baseUrl() + "/yqfm/notify", params.getPayNotifyUrl());
        // The game's extension "cp" is replaced by JSON whose cpOrderNo equals the new order
        // number.
        assertEquals(params.getOrderID(), JsonParser.parseString(params.getExtension())
                .getAsJsonObject().get("cpOrderNo").getAsString());
        // the yqmw pay plugin took it, not the default channel's H5 pay page
        assertTrue(YQFMPay.getInstance().isSupport("pay"));
        // No activity was started and no toast shown, so the payment left neither a page nor an
        // error behind.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderCode1AsksForRealNameAndCode2ShowsTheLimit() throws Exception {
        login();
        // With real-name need switched on, the order ends in a dialog instead of a number.
        StandInServer.payNeedsRealName = true;
        PayParams params = payParams();
        YQFMGameCenter.orderAndPay(params);
        List<String> texts = waitForDialogTexts();
        assertTrue(texts.toString(), texts.contains("健康游戏提示"));
        assertTrue(texts.toString(), texts.contains("根据国家相关规定，充值前需要完成实名认证"));
        // Tapping the real-name button is expected to open YQFMAntiAddictionActivity with the
        // YQFM_READNAME_URL address; settle gives that start time to be posted.
        tap(ShadowDialog.getLatestDialog(), "实名认证");
        settle(100);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(YQFMAntiAddictionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(YQFMSDK.getInstance().getURL("YQFM_READNAME_URL"), started.getStringExtra("url"));
        assertNull(params.getOrderID());

        // Order code 2 switches to the spending-limit dialog, whose texts include an acknowledge
        // button.
        StandInServer.orderCode = 2;
        // Clears the recorded dialogs so the next wait sees only the new one.
        ShadowDialog.reset();
        YQFMGameCenter.orderAndPay(payParams());
        texts = waitForDialogTexts();
        assertTrue(texts.toString(), texts.contains("您本月的充值已超出限额，无法继续充值"));
        assertTrue(texts.toString(), texts.contains("知道了"));
    }

    @Test
    public void noLoginRefusedOrFailedOrdersToastAndGetNoNumber() throws Exception {
        // The address list arrives before the order, so the failure comes from the missing login,
        // not a missing URL.
        activity = initGame();
        waitFor("address list", () -> YQFMSDK.getInstance().getURL("YQFM_ORDER_URL") != null);
        PayParams params = payParams();
        YQFMGameCenter.orderAndPay(params);
        waitFor("toast", () -> ORDER_FAIL.equals(ShadowToast.getTextOfLatestToast()));
        // Without login, no request reaches /yqfm/order at all.
        assertNull(StandInServer.lastRequest("/yqfm/order"));

        login();
        ShadowToast.reset();
        params.setPrice(0);                       // the server refuses a zero amount
        YQFMGameCenter.orderAndPay(params);
        waitFor("toast", () -> ORDER_FAIL.equals(ShadowToast.getTextOfLatestToast()));
        // Once logged in, the zero-price order does reach the server, and its refusal gives the
        // same toast.
        assertNotNull(StandInServer.lastRequest("/yqfm/order"));

        ShadowToast.reset();
        // With the server stopped, the request fails outright: same toast, still no number.
        StandInServer.stop();
        YQFMGameCenter.orderAndPay(payParams());
        waitFor("toast", () -> ORDER_FAIL.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(params.getOrderID());
        StandInServer.start();
    }

    @Test
    public void withdrawGives40WithTheRequestBeanAndRefusalOrFailureGives41() throws Exception {
        login();
        StandInServer.yqAppKey = "yq_test_appkey";
        WithdrawBean bean = new WithdrawBean();
        bean.setCpOrderNo("W1001");
        bean.setUserId(String.valueOf(YQFMSDK.getInstance().getUToken().getUid()));
        bean.setOpenId(OPENID);
        // The money 30 must come back in the cashOut request as "30".
        bean.setMoney(30);
        bean.setRoleId("r1");
        // A callback may add from another thread while the test thread polls, so the list allows
        // concurrent use.
        List<String> results = new CopyOnWriteArrayList<>();
        YQFMGameCenter.withdraw(bean, (state, message) -> results.add(state + " " + message));
        waitFor("withdraw result", () -> results.size() == 1);
        // State 40 is the success case here, and its message is the bean itself serialized by
        // Gson.
        assertEquals("40 " + new Gson().toJson(bean), results.get(0));
        StandInServer.Request cash = StandInServer.lastRequest("/yqpay/Cash/cashOut");
        assertEquals("30", cash.param("money"));
        assertEquals(OPENID, cash.param("openId"));
        assertEquals("W1001", cash.param("cpOrderNo"));

        // A refusal and a stopped server both give state 41; only that prefix is checked.
        StandInServer.refuseWithdraw = true;
        YQFMGameCenter.withdraw(bean, (state, message) -> results.add(state + " " + message));
        waitFor("refused withdraw", () -> results.size() == 2);
        assertTrue(results.get(1), results.get(1).startsWith("41 "));

        StandInServer.stop();
        YQFMGameCenter.withdraw(bean, (state, message) -> results.add(state + " " + message));
        waitFor("failed withdraw", () -> results.size() == 3);
        assertTrue(results.get(2), results.get(2).startsWith("41 "));
        StandInServer.start();
    }

    @Test
    public void submitExtraDataReportsTheActionOfEachDataType() throws Exception {
        login();
        StandInServer.yqfmAppKey = "yqfm_test_appkey";
        String[] actions = {"createRole", "roleLogin", "roleUp", "logout", "vipUp"};
        // Types 2 to 6 map to actions[type - 2]: type 2 is createRole, type 4 roleUp, type 6
        // vipUp.
        for (int type = 2; type <= 6; type++) {
            UserExtraData data = new UserExtraData();
            data.setDataType(type);
            data.setRoleID("role7");
            data.setRoleName("侠客");
            data.setRoleLevel("3");
            data.setServerID(9);                  // no server name
            YQFMGameCenter.submitExtraData(data);
            // The submit is sent in the background; awaitRequest waits up to 5000 ms for it.
            StandInServer.Request submit = StandInServer.awaitRequest("/yqfm/submit", 5000);
            assertNotNull(submit);
            assertEquals(actions[type - 2], submit.param("action"));
            assertEquals("9", submit.param("serverID"));
            // Cleared so the next round's wait cannot return this submit.
            StandInServer.clearRequests();
        }
        // The call is also expected in YQFMCheckUtils' API list.
        assertTrue(YQFMCheckUtils.getInstance().apiList.contains("submitExtraData"));
    }

    @Test
    public void pluginsTheYqmwListLeavesOutAreSafeToCall() throws Exception {
        login();   // first login: the registration analytics query /yqfm/adv with no analytics plugin
        assertNotNull(StandInServer.awaitRequest("/yqfm/adv", 5000));
        ShareParams share = new ShareParams();
        share.setTitle("t");
        // Share and the analytics login run with no plugin behind them; the test only needs them
        // not to throw.
        YQFMGameCenter.share(share);
        YQFMAnalytics.getInstance().login("1");
        // Share, push, analytics and download are unsupported, while withdraw and the identify
        // plugin are present.
        assertFalse(YQFMShare.getInstance().isSupport("share"));
        assertFalse(YQFMPush.getInstance().isSupport("push"));
        assertFalse(YQFMAnalytics.getInstance().isSupport("login"));
        assertFalse(YQFMDownload.getInstance().isSupport("download"));
        assertTrue(YQFMWithdraw.getInstance().isSupport("withdraw"));
        assertTrue(PluginFactory.getInstance().isSupportPlugin(YQFMConstants.PLUGIN_TYPE_IDENTIFY));
    }

    @Test
    public void aRegistrationBothQueriesConfirmIsReportedOnce() throws Exception {
        activity = initGame();
        List<String> reported = new CopyOnWriteArrayList<>();
        Field plugin = YQFMAnalytics.class.getDeclaredField("analyticsPlugin");
        plugin.setAccessible(true);
        // The proxy claims every method through isSupportMethod and records the name of each other
        // call, returning null.
        plugin.set(YQFMAnalytics.getInstance(), Proxy.newProxyInstance(IAnalytics.class.getClassLoader(),
                new Class<?>[]{IAnalytics.class}, (proxy, method, args) -> {
                    if (method.getName().equals("isSupportMethod")) {
                        return true;
                    }
                    reported.add(method.getName());
                    return null;
                }));
        login();   // a new user: both registration queries answer status 1
        // Both /yqfm/adv queries must have been made before the reports are checked.
        waitFor("both queries", () -> StandInServer.requests("/yqfm/adv").size() == 2);
        // Settling lets late reports arrive, so a second register would show up in the list.
        settle(500);
        // register appears once although both queries confirmed, followed by login and createRole.
        assertEquals(List.of("register", "login", "createRole"), reported);
    }

    /** Starts the game and logs in through the framework's path from the yqmw channel's login result. */
    private void login() throws Exception {
        // Reuses an activity the test started itself, so init runs only once.
        if (activity == null) {
            activity = initGame();
        }
        // Waits until the address list has arrived, checked by its YQFM_AUTH_URL entry.
        waitFor("address list", () -> YQFMSDK.getInstance().getURL("YQFM_AUTH_URL") != null);
        yqmwLoginResult(OPENID, "微信用户");
        // Login counts as done only when a token exists and reports success.
        waitFor("login", () -> YQFMSDK.getInstance().getUToken() != null && YQFMSDK.getInstance().getUToken().isSuc());
    }

    private static PayParams payParams() {
        PayParams params = new PayParams();
        params.setProductId("p6");
        params.setProductName("60钻石");
        // Price 600 with buyNum 2 gives the money 1200 the first test expects.
        params.setPrice(600);
        params.setBuyNum(2);
        params.setRoleId("role7");
        params.setRoleName("侠客");
        params.setRoleLevel(3);
        params.setServerId("9");
        params.setExtension("cp");
        return params;                            // description, server name, vip and union left unset
    }

    private static List<String> waitForDialogTexts() {
        // Waits for a showing CommonDialog specifically, so other dialogs shown meanwhile are not
        // taken.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return texts(ShadowDialog.getLatestDialog());
    }
}
