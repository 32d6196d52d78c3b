/*
 * Exercises anti-addiction timing and real-name verification against StandInServer, whose static
 * fields set each answer (report interval, time limits, real-name state, report body) and which
 * records every request. After a login the SDK's timer logs a running count under a fixed tag.
 * ticks() reads those counts back, and tests compare snapshots of its size across a pause, a
 * result or a logout. Per-user counts are kept in the UserTime preferences as JSON with times and
 * date. Dialogs are CommonDialogs found by button text, and the real-name page is
 * YQFMAntiAddictionActivity, opened from the intent the game started for a result.
 */
package com.yq.fm.sdk.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.calvevel.wechatsdk.MainActivity;
import com.calvevel.wechatsdk.SdkTestSupport;
import com.yq.fm.sdk.YQFMGameCenter;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.bean.PayParams;
import com.yq.fm.sdk.identify.IdentifyInfo;
import com.yq.fm.sdk.view.CommonDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

public class AntiAddictionTest extends SdkTestSupport {
    /**
     * ticks() keeps only messages with this prefix and parses the rest as an integer, so the
     * prefix followed by 7 gives 7.
     */
    private static final String TICK = "YQFMAntiAddiction 数据统计:";
    /**
     * Identity answers handed to analyzeFromH5; the tests expect this one to verify as an adult,
     * MINOR as not adult, and INVALID to fail the check.
     */
    private static final String ADULT = "{\"IDNumber\":\"110101199003070011\",\"name\":\"张三\"}";
    private static final String MINOR = "{\"IDNumber\":\"110101201005150023\",\"name\":\"李四\"}";
    private static final String INVALID = "{\"IDNumber\":\"110101201506010030\",\"name\":\"王五\"}";

    private MainActivity game;
    private int uid;

    @Before
    public void fixServerDate() {
        // A fixed date makes the date in IdentifyInfo and in the saved counts known in advance, so
        // a saved earlier date reads as another day.
        StandInServer.serverDate = LocalDate.of(2024, 5, 2);
    }

    @After
    public void stopCounting() {
        if (game != null) {
            YQFMSDK.getInstance().onStop();
            // A report still unanswered keeps StateReport through the stop, and its answer starts
            // counting again: let it come, and stop that count too, so no Timer runs on into the
            // next test.
            awaitBackgroundWork();
            settle(200);
            YQFMSDK.getInstance().onStop();
        }
    }

    @Test
    public void loginStartsCountingAndAGuestAtTheLimitVerifiesAsAnAdult() {
        // Both are set to 2 so that the first report and the guest-limit dialog come within a few
        // seconds.
        StandInServer.reportIntervalSeconds = 2;
        StandInServer.guestLimitSeconds = 2;
        login();
        IdentifyInfo info = YQFMSDK.getInstance().getIdentifyInfo();
        // getCreateTime is false before verification and true after it, as checked again below.
        assertFalse(info.getCreateTime());
        assertEquals("2024-05-02", info.getDateString());

        CommonDialog dialog = awaitDialog("实名认证");
        assertEquals("2", StandInServer.lastRequest("/yqfm/antiaddiction").param("interval"));
        assertNotNull(find(dialog, "游戏防沉迷提示"));
        // The dialog is not cancelable and offers exit, so the guest can only verify or leave.
        assertTrue(button(dialog, "退出游戏") != null && !shadowOf(dialog).isCancelable());

        button(dialog, "实名认证").performClick();
        Intent request = nextPage();
        assertEquals(YQFMSDK.getInstance().getURL("YQFM_READNAME_URL"), request.getStringExtra("url"));
        // The game is paused and stopped before the page opens, as when another activity comes
        // over it; restart and resume below bring it back.
        controller.pause().stop();
        YQFMAntiAddictionActivity page = open(request);
        page.analyzeFromH5(ADULT);
        // The page sends the ID number to /yqfm/nameauth, and once the server answers it finishes
        // with RESULT_OK and isAdult true.
        waitFor("page closes", page::isFinishing);
        assertEquals("110101199003070011", StandInServer.lastRequest("/yqfm/nameauth").param("idCard"));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("isAdult", false));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());

        // Snapshot taken before the result returns; the same size after settle(1500) shows that an
        // adult's count does not resume.
        int counted = ticks().size();
        controller.restart();
        shadowOf(game).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        controller.resume();
        settle(1500);
        assertEquals(counted, ticks().size());
        assertTrue(info.getCreateTime() && info.getIsAdult());
        assertTrue(logged("isAdult(是否是成年)：true"));
        // yqmw's identify plugin answers false whatever it was told
        assertFalse(YQFMGameCenter.isIdentify());
        assertFalse(YQFMGameCenter.isAudlt());
    }

    @Test
    public void aVerifiedAdultIsNotCounted() {
        // The real-name lookup at login already answers verified adult, so no tick is ever logged.
        StandInServer.realNameVerified = true;
        StandInServer.realNameAdult = true;
        StandInServer.reportIntervalSeconds = 2;
        login();
        assertTrue(YQFMSDK.getInstance().getIdentifyInfo().getIsAdult());
        settle(1500);
        assertTrue(ticks().isEmpty());
    }

    @Test
    public void theCountIsKeptPerUserOnStopANewDayStartsFromZeroAndLogoutStops() throws Exception {
        login();
        waitFor("counting", () -> !ticks().isEmpty());
        controller.pause().stop();
        SharedPreferences saved = game.getSharedPreferences("UserTime", Context.MODE_PRIVATE);
        // Twenty seconds are saved for an earlier day: on resume the first tick is 1, not 21,
        // because the saved date differs from the server date.
        saved.edit().putString("" + uid, "{\"times\":\"20\",\"date\":\"2024-05-01\"}").commit();
        int before = ticks().size();
        controller.restart().resume();
        waitFor("counting again", () -> ticks().size() > before);
        assertEquals(1, (int) ticks().get(before));

        controller.pause().stop();
        // The stop writes the count with the server's date, so the next resume continues from it:
        // saved times 5 would make the next tick 6.
        JSONObject kept = new JSONObject(saved.getString("" + uid, null));
        assertEquals("2024-05-02", kept.getString("date"));
        int count = Integer.parseInt(kept.getString("times"));
        int counted = ticks().size();
        controller.restart().resume();
        waitFor("counting on", () -> ticks().size() > counted);
        assertEquals(count + 1, (int) ticks().get(counted));

        // Logout stops the timer: after a short settle the tick count no longer grows, and the
        // saved count has risen above the one read before.
        game.logout();
        settle(300);
        int atLogout = ticks().size();
        settle(1500);
        assertEquals(atLogout, ticks().size());
        assertTrue(Integer.parseInt(new JSONObject(saved.getString("" + uid, null)).getString("times")) > count);
    }

    @Test
    public void theNextUserAfterALogoutIsCountedUnderTheirOwnId() {
        login();
        waitFor("counting", () -> !ticks().isEmpty());
        int first = uid;
        game.logout();
        // WeChat's app comes up over the game for the next login
        controller.pause().stop();
        controller.restart().resume();
        yqmwLoginResult("oAntiAddictionTestUser000002", "微信用户0002");
        // Waits until the real-name lookup carries a userId other than the first user's, then
        // reads the new uid from the token.
        waitFor("the next user's real-name state",
                () -> !("" + first).equals(StandInServer.lastRequest("/yqfm/getrninfo").param("userId")));
        int next = YQFMSDK.getInstance().getUToken().getUid();
        settle(1500);
        controller.pause().stop();
        // The stop saves the count under the new uid's key.
        assertTrue(game.getSharedPreferences("UserTime", Context.MODE_PRIVATE).contains("" + next));
    }

    @Test
    public void emptyAnswersAndAnswerZeroGoOnCounting() {
        StandInServer.reportIntervalSeconds = 2;
        login();
        // With the server gone, reports get no answer; the wait wants a 2 followed later by a 1,
        // that is, the count reached the interval and began again from 1.
        StandInServer.stop();
        waitFor("counting again after an empty answer",
                () -> ticks().contains(2) && ticks().lastIndexOf(1) > ticks().indexOf(2));
        // Back up with the same static settings, the server records answered reports again.
        restartServer();
        waitFor("two answered reports", () -> StandInServer.requests("/yqfm/antiaddiction").size() >= 2);
    }

    @Test
    public void aRefusedReportGoesOnCounting() {
        StandInServer.reportIntervalSeconds = 2;
        // A non-zero code refuses the report; counting still reaches the next report.
        StandInServer.antiAddictionBody = "{\"code\":1,\"data\":{\"msg\":\"签名错误\"}}";
        login();
        waitFor("a report after a refused one", () -> StandInServer.requests("/yqfm/antiaddiction").size() >= 2);
    }

    @Test
    public void aReportAnswerThatIsNoJsonOrHasNoDataGoesOnCounting() {
        StandInServer.reportIntervalSeconds = 2;
        // An error page as the body, then JSON with code 0 and no data; further reports must
        // follow each, four requests in all.
        StandInServer.antiAddictionBody = "<html><body>502 Bad Gateway</body></html>";
        login();
        waitFor("a report after an error page", () -> StandInServer.requests("/yqfm/antiaddiction").size() >= 2);
        StandInServer.antiAddictionBody = "{\"code\":0}";
        waitFor("a report after an answer without data", () -> StandInServer.requests("/yqfm/antiaddiction").size() >= 4);
    }

    @Test
    public void answerTwoRemovesTheSavedCountAndStopsReporting() {
        StandInServer.reportIntervalSeconds = 2;
        login();
        // verified as an adult elsewhere since the login: the report answers 2
        StandInServer.realNameVerified = true;
        StandInServer.realNameAdult = true;
        SharedPreferences saved = game.getSharedPreferences("UserTime", Context.MODE_PRIVATE);
        // A saved count is written so that its removal by the answer 2 can be observed.
        saved.edit().putString("" + uid, "{\"times\":\"1\",\"date\":\"2024-05-02\"}").commit();
        waitFor("count removed", () -> !saved.contains("" + uid));
        int counted = ticks().size();
        // The last tick is 2, the count at which the single report went out.
        assertEquals(2, (int) ticks().get(counted - 1));
        controller.pause().stop();
        controller.restart().resume();
        settle(1500);
        assertEquals(counted, ticks().size());
        // After a stop and resume there is neither a new tick nor a second report.
        assertEquals(1, StandInServer.requests("/yqfm/antiaddiction").size());
    }

    @Test
    public void aMinorOverTheDayLimitCanOnlyExit() {
        // Verified, with realNameAdult not set here; the 2-second minor limit brings up the
        // exit-only dialog.
        StandInServer.realNameVerified = true;
        StandInServer.reportIntervalSeconds = 2;
        StandInServer.minorLimitSeconds = 2;
        login();
        CommonDialog dialog = awaitDialog("退出游戏");
        // No verification button: a verified user is only offered exit.
        assertNull(button(dialog, "实名认证"));
        assertFalse(shadowOf(dialog).isCancelable());

        // ExitRefused is installed as the security manager around the click, and the previous one
        // is put back in finally whatever the click does.
        SecurityManager before = System.getSecurityManager();
        ExitRefused noExit = new ExitRefused();
        System.setSecurityManager(noExit);
        try {
            button(dialog, "退出游戏").performClick();
        } catch (SecurityException expected) {
            // MainActivity ends the process after finishing
        } finally {
            System.setSecurityManager(before);
        }
        // The first value ExitRefused recorded is 0.
        assertEquals(Integer.valueOf(0), noExit.asked.get(0));
        assertTrue(game.isFinishing());
    }

    @Test
    public void aFailedCheckKeepsThePageBackAsksAgainAndAMinorGoesOnCounting() {
        StandInServer.reportIntervalSeconds = 2;
        StandInServer.guestLimitSeconds = 2;
        login();
        CommonDialog first = awaitDialog("实名认证");
        button(first, "实名认证").performClick();
        Intent request = nextPage();
        YQFMAntiAddictionActivity page = open(request);
        page.analyzeFromH5(INVALID);
        // The failed check keeps the page open and shows the failure toast.
        waitFor("failure toast", () -> "实名认证失败，请再次认证".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());

        // Closing the page and sending RESULT_CANCELED with no data brings back a new real-name
        // dialog, distinct from the first.
        page.closeWindow();
        shadowOf(game).receiveResult(request, Activity.RESULT_CANCELED, null);
        waitFor("the dialog again", () -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        CommonDialog again = (CommonDialog) ShadowDialog.getLatestDialog();
        button(again, "实名认证").performClick();
        request = nextPage();
        page = open(request);
        int counted = ticks().size();
        // This time the ID verifies as a minor: the page finishes with isAdult false and counting
        // resumes at 1.
        page.analyzeFromH5(MINOR);
        waitFor("page closes", page::isFinishing);
        assertFalse(shadowOf(page).getResultIntent().getBooleanExtra("isAdult", true));
        shadowOf(game).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitFor("counting again", () -> ticks().size() > counted);
        assertEquals(1, (int) ticks().get(counted));
    }

    @Test
    public void aNameCheckThatGetsNoAnswerKeepsThePage() {
        login();
        YQFMAntiAddictionActivity page = open(new Intent(game, YQFMAntiAddictionActivity.class)
                .putExtra("url", YQFMSDK.getInstance().getURL("YQFM_READNAME_URL")));
        // The server stops after the page has loaded, so the name check gets no answer; the page
        // shows the failure toast and stays open.
        StandInServer.stop();
        page.analyzeFromH5(ADULT);
        waitFor("failure toast", () -> "实名认证失败，请再次认证".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
    }

    @Test
    public void theRealNamePageOpensNoLinkToAnotherHost() {
        String url = StandInServer.baseUrl() + "/yqfm/readname.html";
        YQFMAntiAddictionActivity page = open(new Intent(RuntimeEnvironment.getApplication(), YQFMAntiAddictionActivity.class)
                .putExtra("url", url));
        // The WebView is the first child of the first child of the content view.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // A link to another host is not loaded, so the last loaded URL stays the page's own; the
        // same URL with a query is loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/form.html");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "?step=2");
        assertEquals(url + "?step=2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backFromAVerificationBegunAtAnOrderGoesOnCounting() {
        // With payment needing real-name verification, orderAndPay brings up the real-name dialog
        // with a payment-time title.
        StandInServer.payNeedsRealName = true;
        login();
        waitFor("counting", () -> !ticks().isEmpty());
        PayParams params = new PayParams();
        params.setProductId("gem60");
        params.setProductName("60 gems");
        params.setProductDesc("60 gems");
        params.setPrice(600);
        params.setBuyNum(1);
        params.setRoleId("r1");
        params.setRoleName("hero");
        params.setServerId("s1");
        params.setServerName("server 1");
        params.setVip("0");
        params.setUnion("");
        params.setExtension("");
        YQFMGameCenter.orderAndPay(params);
        CommonDialog dialog = awaitDialog("实名认证");
        assertNotNull(find(dialog, "健康游戏提示"));
        button(dialog, "实名认证").performClick();
        Intent request = nextPage();
        int counted = ticks().size();
        // Cancelling leaves the user unverified; a next tick above 1 shows that the count carried
        // on rather than restarting.
        shadowOf(game).receiveResult(request, Activity.RESULT_CANCELED, null);
        waitFor("counting goes on", () -> ticks().size() > counted);
        assertTrue(ticks().get(counted) > 1);
    }

    /** init, then the login result the yqmw channel builds (YQMWSdk.loginListener) from the YQ server's session. */
    private void login() {
        game = initGame();
        // Waits for the address list to provide YQFM_GETRNINFO_URL before the login result is
        // handed in.
        waitFor("address list", () -> YQFMSDK.getInstance().getURL("YQFM_GETRNINFO_URL") != null);
        yqmwLoginResult("oAntiAddictionTestUser000001", "微信用户0001");
        waitFor("real-name state", () -> YQFMSDK.getInstance().getIdentifyInfo() != null);
        uid = YQFMSDK.getInstance().getUToken().getUid();
        // The real-name lookup was sent for the uid the login produced.
        assertEquals("" + uid, StandInServer.lastRequest("/yqfm/getrninfo").param("userId"));
    }

    private void restartServer() {
        try {
            StandInServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The counts the timer logged, one a second, in order. */
    private static List<Integer> ticks() {
        // ShadowLog keeps every log item of the test, so the list holds all counts since the
        // start; callers compare its size before and after a step.
        List<Integer> counts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("yqfm sdk ==> ")) {
            if (item.msg.startsWith(TICK)) {
                counts.add(Integer.parseInt(item.msg.substring(TICK.length())));
            }
        }
        return counts;
    }

    /**
     * Polls until the latest dialog is a showing CommonDialog with a button of that text, then
     * returns it.
     */
    private static CommonDialog awaitDialog(String buttonText) {
        waitFor("dialog with " + buttonText, () -> ShadowDialog.getLatestDialog() instanceof CommonDialog
                && ShadowDialog.getLatestDialog().isShowing() && button(ShadowDialog.getLatestDialog(), buttonText) != null);
        return (CommonDialog) ShadowDialog.getLatestDialog();
    }

    private static Button button(Dialog dialog, String text) {
        View view = find(dialog, text);
        // Returns null when nothing shows that text or when the view is not a Button, which lets
        // tests assert that a button is absent.
        return view instanceof Button ? (Button) view : null;
    }

    /** The real-name page the game asked for, with its request code. */
    private Intent nextPage() {
        // Runs pending main-looper work so that the click's startActivityForResult is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(YQFMAntiAddiction.REQUEST_REAL_NAME, started.requestCode);
        assertEquals(YQFMAntiAddictionActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private static YQFMAntiAddictionActivity open(Intent request) {
        // setup() takes the page through create, start and resume with the game's own intent and
        // its url extra.
        return Robolectric.buildActivity(YQFMAntiAddictionActivity.class, request).setup().get();
    }
}
