/*
 * Tests logout and the exit dialog. Logout must clear the user and the WeChat login cache and send
 * 8, so the next login goes through WeChat again. The dialog's quit button must end the process
 * with status 0 and send 33, while cancel reports 34 only to the SDK listener. A security manager
 * turns System.exit into a SecurityException so the test can go on after the quit.
 */
package com.calvevel.wechatsdk;

import static com.calvevel.wechatsdk.LoginTest.LOGIN_CALLBACK;
import static com.calvevel.wechatsdk.LoginTest.cache;
import static com.calvevel.wechatsdk.LoginTest.userInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.unity3d.player.UnityPlayer;
import com.yq.fm.sdk.YQFMGameCenter;
import com.yq.fm.sdk.YQFMSDKListener;
import com.yq.fm.sdk.utils.YQFMCheckUtils;
import com.yq.sdk.gamecenter.YQGameCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class LogoutExitTest extends SdkTestSupport {

    @Test
    public void logoutForgetsTheAccountAndTheNextLoginAsksWeChatAgain() throws Exception {
        MainActivity game = initGame();
        game.login(LOGIN_CALLBACK);
        answerAsWeChat(tapWeChat(game), BaseResp.ErrCode.ERR_OK);
        userInfo();

        game.logout();
        until("logout result 8", () -> received(OBJECT, CODE_CALLBACK).contains("8"));
        assertNull(game.userinfo);
        assertEquals(0, cache().getAll().size());
        // apiList records the SDK API calls made; logout must be among them.
        assertTrue(YQFMCheckUtils.getInstance().apiList.contains("logout"));

        // another WeChat account logs in: the login screen opens again (the cache is gone)
        UnityPlayer.clearMessages();
        game.login(LOGIN_CALLBACK);
        answerAsWeChat(tapWeChat(game), BaseResp.ErrCode.ERR_OK);
        int uid = userInfo().getInt("uid");
        assertEquals(game.userinfo.getUid(), uid);
        assertEquals(List.of("4"), received(OBJECT, CODE_CALLBACK));
    }

    @Test
    public void exitDialogQuitButtonEndsTheGame() {
        MainActivity game = readyGame();
        game.exit();
        Dialog dialog = shownDialog();
        // The dialog's parts are found by their visible text: the title and the two buttons.
        assertNotNull(find(dialog, "温馨提示"));

        ExitRefused exits = new ExitRefused();
        // ExitRefused records the status passed to exit and throws, so the status can be checked
        // and the test keeps running.
        System.setSecurityManager(exits);
        try {
            find(dialog, "退出游戏").performClick();
            // Reached only if the click returned without calling exit.
            fail("the game did not end the process");
        } catch (SecurityException refused) {
            assertEquals(Integer.valueOf(0), exits.asked.get(0));
        } finally {
            // Removed in finally so the security manager does not stay installed after this test,
            // whatever happens.
            System.setSecurityManager(null);
        }
        assertTrue(game.isFinishing());
        // 33 must be the last code Unity received.
        assertEquals("33", received(OBJECT, CODE_CALLBACK).get(received(OBJECT, CODE_CALLBACK).size() - 1));
    }

    @Test
    public void exitCancelGoesOnAndOnlyABackKeyOfALiveGameShowsTheDialog() {
        MainActivity game = readyGame();
        List<Integer> results = new ArrayList<>();
        YQFMGameCenter.setSDKListener(new YQFMSDKListener() {
            @Override
            public void onResult(int code, String msg) {
                results.add(code);
            }
        });
        // Cleared so the test can show that cancel sends nothing to Unity.
        UnityPlayer.clearMessages();
        game.exit();
        Dialog dialog = shownDialog();
        find(dialog, "取消").performClick();
        assertFalse(dialog.isShowing());
        // Cancel reports 34 only to the SDK listener, and the game keeps running.
        assertEquals(List.of(34), results);
        assertTrue(UnityPlayer.getMessages().isEmpty());
        assertFalse(game.isFinishing());

        // the YQ SDK's own key handling: back shows the same dialog, other keys are not taken
        List<Integer> exits = new ArrayList<>();
        // A non-back key returns false; after a second of main-looper time, no new dialog has
        // appeared.
        assertFalse(YQGameCenter.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, exits::add));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Back returns true and shows a new dialog, whose quit button passes 1 to the callback
        // given to onKeyDown.
        assertTrue(YQGameCenter.onKeyDown(KeyEvent.KEYCODE_BACK, exits::add));
        Dialog again = shownDialog();
        assertNotNull(find(again, "温馨提示"));
        find(again, "退出游戏").performClick();
        assertEquals(List.of(1), exits);

        // the game hands the SDK's back handling only the back key going down
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Volume going down and back going up are not forwarded; only back going down records
        // onBackPressed.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(YQFMCheckUtils.getInstance().apiList.contains("onBackPressed"));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(YQFMCheckUtils.getInstance().apiList.contains("onBackPressed"));

        // no live activity: nothing is shown
        game.finish();
        game.exit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    /** The game after init and the update check (Unity has received "1" twice). */
    private MainActivity readyGame() {
        MainActivity game = initGame();
        // Waits for the second 1 before returning.
        until("second init result", () -> received(OBJECT, CODE_CALLBACK).size() == 2);
        return game;
    }
}
