/*
 * Drives the login and pay dialogs of VerifyUtils under Robolectric and checks what reaches
 * StandInServer and the SDK listener. Each dialog test calls startVerify first. It initialises the
 * game, waits for the address list, builds the verify URL and installs a listener that stores
 * result codes, the auth token and the pay result in this instance's fields. click fills a
 * dialog's EditTexts in layout order, presses the positive button and drains the main looper.
 * waitFor then covers work that finishes later. The @Before hook resets the static login flag,
 * which would otherwise carry over between tests.
 */
package com.yq.fm.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvevel.wechatsdk.SdkTestSupport;
import com.yq.fm.sdk.YQFMGameCenter;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.YQFMSDKListener;
import com.yq.fm.sdk.bean.PayParams;
import com.yq.fm.sdk.bean.PayResult;
import com.yq.fm.sdk.bean.UToken;
import com.yq.fm.sdk.constant.YQFMCode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.StandInServer;

public class VerifyUtilsTest extends SdkTestSupport {
    /**
     * Each code passed to onResult, in arrival order; the tests only check membership, so neither
     * order nor extra codes are asserted.
     */
    private final List<Integer> codes = new ArrayList<>();
    private PayResult payResult;
    private UToken authResult;
    /**
     * Built by startVerify from the "visualURL" address plus "/Index/verify"; it is null until
     * startVerify has run.
     */
    private String url;

    @Before
    public void notLoggedIn() {
        // isLogin is static, so a login left over from another test would let the pay dialog
        // through its login check.
        VerifyUtils.isLogin = false;
    }

    @Test
    public void loginDialogPostsNameAndPasswordAndReportsTheLogin() throws Exception {
        startVerify();
        VerifyUtils.verify(url, VerifyUtils.VERIFY_LOGIN);
        AlertDialog dialog = latestDialog();
        // The login dialog carries exactly two fields, filled by click as name then password.
        assertEquals(2, fields(dialog).size());

        // a field left empty: no request, the dialog stays open
        click(dialog, "player1");
        // With one value given, click sets the password to "", so the dialog must refuse the input
        // locally and keep itself open.
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
        assertEquals(0, StandInServer.requests("/Index/verify").size());

        click(dialog, "player1", "secret");
        // The success code comes only after the server answers, so the test polls instead of
        // asserting at once.
        waitFor("login code 4", () -> codes.contains(YQFMCode.CODE_LOGIN_SUCCESS));
        assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
        assertEquals("secret", StandInServer.lastRequest("/Index/verify").param("password"));
        assertTrue(VerifyUtils.isLogin);
        // The same code also reaches the callback recorded by SdkTestSupport under OBJECT and
        // CODE_CALLBACK, as the text "4".
        assertTrue(received(OBJECT, CODE_CALLBACK).contains("4"));
        // onLoginResult hands the answer to the framework's login verification
        waitFor("auth", () -> StandInServer.lastRequest("/yqfm/auth") != null);
        // The auth request's extension parameter is URL-encoded JSON of the verify answer; its
        // data.uid is the id the server issued, which the token delivered to onAuthResult must
        // carry.
        String answer = URLDecoder.decode(StandInServer.lastRequest("/yqfm/auth").param("extension"), "UTF-8");
        int issued = new JSONObject(answer).getJSONObject("data").getInt("uid");
        waitFor("auth result", () -> authResult != null);
        assertTrue(authResult.isSuc());
        assertEquals(issued, authResult.getUid());
    }

    @Test
    public void payDialogNeedsALoginAndReportsThePayment() {
        startVerify();
        PayParams params = new PayParams();
        params.setProductId("gem60");
        params.setExtension("cp-ext");

        VerifyUtils.payVerify(url, VerifyUtils.VERIFY_PAY, params);
        AlertDialog pay = latestDialog();
        // The pay dialog has three fields: the product name, a second field given "acc", and the
        // amount "6", which is later checked as the money parameter.
        assertEquals(3, fields(pay).size());
        click(pay, "宝石", "acc", "6");
        // isLogin is false after the reset, so the dialog stops before sending any request.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StandInServer.requests("/Index/verify").size());

        // a refused login: code 5 and a toast
        VerifyUtils.verify(url, VerifyUtils.VERIFY_LOGIN);
        AlertDialog login = latestDialog();
        click(login, "player2", "right");
        // The login dialog closes as soon as non-empty input is submitted, before the answer
        // arrives, which is why this check comes before the wait.
        assertFalse(login.getWindow().getDecorView().isAttachedToWindow());
        waitFor("login", () -> codes.contains(YQFMCode.CODE_LOGIN_SUCCESS));
        VerifyUtils.verify(url, VerifyUtils.VERIFY_LOGIN);
        click(latestDialog(), "player2", "wrong");
        // A wrong password yields code 5 through onResult.
        waitFor("login fail code 5", () -> codes.contains(YQFMCode.CODE_LOGIN_FAIL));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(received(OBJECT, CODE_CALLBACK).contains("5"));

        // The blocked pay attempt produced no pay result.
        assertNull(payResult);
        VerifyUtils.payVerify(url, VerifyUtils.VERIFY_PAY, params);
        click(latestDialog(), "宝石", "acc", "6");
        waitFor("pay result", () -> payResult != null);
        assertTrue(codes.contains(YQFMCode.CODE_PAY_SUCCESS));
        // The product id and extension come from PayParams, while the product name comes from the
        // dialog's first field, so the result merges both sources.
        assertEquals("gem60", payResult.getProductID());
        assertEquals("宝石", payResult.getProductName());
        assertEquals("cp-ext", payResult.getExtension());
        assertEquals("6", StandInServer.lastRequest("/Index/verify").param("money"));
    }

    @Test
    public void anEmptyParameterMapIsSigned() {
        // Signing an empty map gives the lowercase MD5 of the app key, so with no entries the hash
        // depends on the app key alone.
        assertEquals(EncryptUtils.md5(DevelopInfoUtils.getInstance().getAppKey()).toLowerCase(),
                JsonUtils.reqDataMD5(new HashMap<>()));
    }

    private void startVerify() {
        initGame();
        // getURL returns null until the address list has been fetched after init, so building url
        // earlier would give "null/Index/verify".
        waitFor("address list", () -> YQFMSDK.getInstance().getURL("visualURL") != null);
        url = YQFMSDK.getInstance().getURL("visualURL") + "/Index/verify";
        // The listener overrides only the three callbacks the tests read; it writes this
        // instance's fields, which waitFor polls.
        YQFMGameCenter.setSDKListener(new YQFMSDKListener() {
            @Override
            public void onResult(int code, String msg) {
                codes.add(code);
            }

            @Override
            public void onAuthResult(UToken token) {
                authResult = token;
            }

            @Override
            public void onPayResult(PayResult result) {
                payResult = result;
            }
        });
    }

    private static AlertDialog latestDialog() {
        // Robolectric keeps only the last dialog shown, so this must be called right after the
        // action that opened the wanted dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills the dialog's fields in order (the rest left empty) and presses its first button. */
    private static void click(AlertDialog dialog, String... values) {
        List<EditText> fields = fields(dialog);
        for (int i = 0; i < fields.size(); i++) {
            // Fields beyond the given values are set to "" rather than left as they were, and
            // values beyond the field count are ignored.
            fields.get(i).setText(i < values.length ? values[i] : "");
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click handling, toasts and dismissal before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<EditText> fields(AlertDialog dialog) {
        // The custom area holds one layout whose direct children are all cast to EditText; any
        // other child type would throw ClassCastException here.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        List<EditText> found = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            found.add((EditText) layout.getChildAt(i));
        }
        return found;
    }
}
