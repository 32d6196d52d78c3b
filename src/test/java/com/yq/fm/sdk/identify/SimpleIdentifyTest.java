/*
 * Robolectric tests for the real-name check page that SimpleIdentify opens. Each test logs a game
 * in, opens HWGameIDActivity through identify(), and calls the WebView's SDKAPI interface as the
 * page script would. It then checks the identify state, the latest toast, whether the page
 * finishes and what StandInServer received. The order kept in YQFMPay.params is shared state: a
 * passed check, or a close when the check isn't forced, places it again and clears it, while a
 * forced close drops it. loggedInGame must come first, because the name-check addresses and the
 * identify info exist only after init and login.
 */
package com.yq.fm.sdk.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calvevel.wechatsdk.MainActivity;
import com.calvevel.wechatsdk.SdkTestSupport;
import com.yq.fm.sdk.YQFMGameCenter;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.bean.PayParams;
import com.yq.fm.sdk.plugin.YQFMPay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import standin.StandInServer;

public class SimpleIdentifyTest extends SdkTestSupport {

    @Test
    public void orderRefusedForRealNameIsPlacedAgainAfterTheRealNamePage() {
        MainActivity game = loggedInGame();
        StandInServer.yqfmAppKey = "yqfm_test_appkey";
        // With payNeedsRealName set, the server refuses the order for lack of a real name, so
        // orderAndPay leaves it waiting in YQFMPay.params.
        StandInServer.payNeedsRealName = true;
        PayParams order = order("gem60");
        YQFMGameCenter.orderAndPay(order);
        // This compares by identity: the PayParams object passed to orderAndPay must be the same
        // one kept waiting.
        waitFor("order waiting for the real name", () -> YQFMPay.getInstance().params == order);

        SimpleIdentify identify = new SimpleIdentify(game);
        assertFalse(identify.isIdentify());
        HWGameIDActivity page = openPage(game, identify);
        assertEquals(YQFMSDK.getInstance().getURL("YQFM_READNAME_URL"), shadowOf(webOf(page)).getLastLoadedUrl());
        // analyzeFromH5 takes the JSON that the page script posts, with IDNumber and name fields,
        // and this sends the /yqfm/nameauth request checked below.
        sdkApi(page).analyzeFromH5("{\"IDNumber\":\"110101199003070011\",\"name\":\"张三\"}");

        // The refused first order makes one /yqfm/order request, so the count reaches 2 only when
        // the passed check places the waiting order again.
        waitFor("second order", () -> StandInServer.requests("/yqfm/order").size() == 2);
        // signed: the stand-in checks the sign with the app key
        assertEquals("110101199003070011", StandInServer.lastRequest("/yqfm/nameauth").param("idCard"));
        assertTrue(identify.isIdentify());
        assertTrue(identify.isAudlt());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertNull(YQFMPay.getInstance().params);
        assertEquals("gem60", StandInServer.lastRequest("/yqfm/order").param("productID"));
    }

    @Test
    public void minorAndFailedChecksAndClosingThePage() {
        MainActivity game = loggedInGame();
        SimpleIdentify identify = new SimpleIdentify(game);

        // a minor: identified, not adult; no order waiting, so nothing is placed
        HWGameIDActivity page = openPage(game, identify);
        sdkApi(page).analyzeFromH5("{\"IDNumber\":\"110101201005150023\",\"name\":\"李四\"}");
        // The check finishes asynchronously, so the test waits for the page to close before
        // reading the identify state.
        waitFor("minor", () -> page.isFinishing());
        assertTrue(identify.isIdentify());
        assertFalse(identify.isAudlt());
        assertEquals(0, StandInServer.requests("/yqfm/order").size());

        // an invalid number: not identified, asked to try again
        HWGameIDActivity second = openPage(game, identify);
        sdkApi(second).analyzeFromH5("{\"IDNumber\":\"110101201506010030\",\"name\":\"王五\"}");
        waitFor("failed check", () -> "实名认证失败，请再次认证".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(identify.isIdentify());

        // closing without a forced check places the waiting order
        YQFMSDK.getInstance().getIdentifyInfo().setForceAuth(false);
        YQFMPay.getInstance().params = order("gem6");
        HWGameIDActivity third = openPage(game, identify);
        sdkApi(third).closeWindow();
        assertTrue(third.isFinishing());
        // This expects one request, because the earlier checks in this test placed none.
        waitFor("order on close", () -> StandInServer.requests("/yqfm/order").size() == 1);
        assertNull(YQFMPay.getInstance().params);

        // a forced check drops it (no order task shows its progress dialog)
        YQFMSDK.getInstance().getIdentifyInfo().setForceAuth(true);
        YQFMPay.getInstance().params = order("gem6");
        // This dialog is taken before the close. idle then runs every posted main-looper task, so
        // an order task would already have shown a newer dialog before the assertSame.
        Dialog orderDialog = ShadowDialog.getLatestDialog();
        sdkApi(openPage(game, identify)).closeWindow();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(YQFMPay.getInstance().params);
        assertSame(orderDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedForcedCheckPlacesNoWaitingOrder() {
        MainActivity game = loggedInGame();
        YQFMSDK.getInstance().getIdentifyInfo().setForceAuth(true);
        YQFMPay.getInstance().params = order("gem6");
        // This uses the same dialog-reference check as above: a check that fails while forced must
        // start no order for the waiting params.
        Dialog orderDialog = ShadowDialog.getLatestDialog();
        sdkApi(openPage(game, new SimpleIdentify(game))).analyzeFromH5("{\"IDNumber\":\"110101201506010030\",\"name\":\"王五\"}");
        waitFor("failed check", () -> "实名认证失败，请再次认证".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(orderDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUnansweredCheckKeepsThePageAndSaysSo() throws Exception {
        MainActivity game = loggedInGame();
        // Reflection reaches the SDK's private address map and points YQFM_NAMEAUTH_URL at a host
        // in the reserved .invalid domain, so the check request cannot be answered.
        Field address = YQFMSDK.class.getDeclaredField("address");
        address.setAccessible(true);
        ((Map<String, String>) address.get(YQFMSDK.getInstance())).put("YQFM_NAMEAUTH_URL", "http://nameauth.invalid/");
        HWGameIDActivity page = openPage(game, new SimpleIdentify(game));
        sdkApi(page).analyzeFromH5("{\"IDNumber\":\"110101199003070011\",\"name\":\"张三\"}");
        waitFor("failed request", () -> "实名认证失败，请再次认证".equals(ShadowToast.getTextOfLatestToast()));
        // An unanswered request shows the same retry toast as a refused check, and the page stays
        // open for another try.
        assertFalse(page.isFinishing());
    }

    @Test
    public void aPhoneLinkWithNoDialerKeepsThePage() {
        MainActivity game = loggedInGame();
        HWGameIDActivity page = openPage(game, new SimpleIdentify(game));
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // no activity can take, so the page must handle that and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(webOf(page)).getWebViewClient().shouldOverrideUrlLoading(webOf(page), "tel:10086");
        assertFalse(page.isFinishing());
    }

    private MainActivity loggedInGame() {
        MainActivity game = initGame();
        // The real-name addresses come from the address list fetched during init, so this waits
        // until YQFM_NAMEAUTH_URL is set.
        waitFor("address list", () -> YQFMSDK.getInstance().getURL("YQFM_NAMEAUTH_URL") != null);
        // the default channel's login result, verified as the framework does
        YQFMSDK.getInstance().onLoginResult("openId=identify-test-user");
        waitFor("real-name state", () -> YQFMSDK.getInstance().getIdentifyInfo() != null);
        return game;
    }

    private static PayParams order(String productId) {
        PayParams params = new PayParams();
        params.setProductId(productId);
        params.setProductName("宝石");
        params.setProductDesc("60 宝石");
        params.setPrice(600);
        params.setBuyNum(1);
        params.setRoleName("role");
        params.setServerId("s1");
        params.setServerName("server");
        params.setVip("1");
        params.setUnion("u");
        params.setExtension("ext");
        return params;
    }

    /**
     * identify() asks the game activity to start the page. The started intent is taken off the
     * shadow's queue and the page is built from it up to resumed, so each call consumes one
     * started intent.
     */
    private static HWGameIDActivity openPage(MainActivity game, SimpleIdentify identify) {
        identify.identify();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(HWGameIDActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(HWGameIDActivity.class, started).setup().get();
    }

    private static WebView webOf(HWGameIDActivity page) {
        // This depends on the page layout: the content view's first child is a ViewGroup whose
        // first child is the WebView.
        ViewGroup content = page.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static JSInterface sdkApi(HWGameIDActivity page) {
        return (JSInterface) shadowOf(webOf(page)).getJavascriptInterface("SDKAPI");
    }
}
