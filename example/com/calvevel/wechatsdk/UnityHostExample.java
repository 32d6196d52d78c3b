package com.calvevel.wechatsdk;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bytedance.applog.AppLog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.mockito.MockedStatic;

import java.net.NetworkInterface;

/**
 * Plays Unity's part (and, for the device-id calls, the device's ids and network interface):
 * Robolectric starts the app from the manifest
 * (YQFMApplication, then MainActivity), the stand-in servers listen on loopback, and the example
 * calls MainActivity's public methods as Unity does, printing every message Unity receives.
 * Where the game waits for a person or another app, the example plays them: the player on the
 * login screen and the exit dialog, and WeChat's app, which answers the SDK's SendAuth request.
 * Not a test: the test command does not run it; the README's start command does.
 */
public class UnityHostExample extends SdkTestSupport {
    /**
     * Unity method that receives the login result; the login step below waits for a message to it.
     */
    private static final String LOGIN_CALLBACK = "LoginCallBackFunc";

    @Test
    public void run() throws Exception {
        MainActivity game = startGame();
        game.init(OBJECT, CODE_CALLBACK);
        // Init is done once two messages have reached CODE_CALLBACK; printing earlier would leave
        // the second one for the next step's printout.
        until("init", () -> received(OBJECT, CODE_CALLBACK).size() == 2);
        // print() clears the queue, so each step's printout shows only that step's messages.
        print();

        // Device ids and TouTiao reports. The device's part first: its ANDROID_ID, IMEI (with
        // READ_PHONE_STATE granted) and wlan0 interface.
        Settings.System.putString(game.getContentResolver(), Settings.System.ANDROID_ID, "9774d56d682e549c");
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setImei("865166023456789");
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game.getAndroidId(OBJECT, "AndroidIdCallBack");
        game.getIMEICode(OBJECT, "IMEICallBack");
        // The static mock is active only inside this try block, so getMacAddress must be called
        // here; once it closes, NetworkInterface.getByName is real again.
        try (MockedStatic<NetworkInterface> interfaces = mockStatic(NetworkInterface.class)) {
            NetworkInterface wlan0 = mock(NetworkInterface.class);
            when(wlan0.getHardwareAddress()).thenReturn(new byte[]{(byte) 0xa4, 0x50, 0x46, 0x0b, (byte) 0xc2, 0x7f});
            interfaces.when(() -> NetworkInterface.getByName("wlan0")).thenReturn(wlan0);
            game.getMacAddress("MacCallBack");
        }
        game.initTouTiao("164000", "yqmw");
        game.getTouTiaoInfo("TouTiaoInfoCallBack");
        game.registerTouTiao("wechat", true);
        game.onEventPurchase();
        // Runs the activity through pause and resume before the events are read, so anything
        // logged by those hooks is included.
        controller.pause().resume();
        System.out.println("AppLog events: " + AppLog.getEvents());
        print();

        // login: the game opens the YQ login screen; the player ticks the agreement and taps WeChat,
        // and the WeChat SDK sends SendAuth to WeChat's app, which answers the game's WXEntryActivity
        game.login(LOGIN_CALLBACK);
        Intent toWeChat = tapWeChat(game);
        // The request is rebuilt from the intent's extras, which is where the WeChat SDK puts it.
        SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());
        System.out.println("WeChat's app was asked: SendAuth scope=" + req.scope + " state=" + req.state);
        // ERR_OK plays the player approving the login in WeChat's app.
        answerAsWeChat(toWeChat, BaseResp.ErrCode.ERR_OK);
        until("login", () -> !received(OBJECT, LOGIN_CALLBACK).isEmpty());
        print();

        game.logout();
        until("logout", () -> received(OBJECT, CODE_CALLBACK).contains("8"));
        print();

        // exit: the game shows its exit dialog; the player presses 退出游戏. The game then finishes
        // and calls System.exit(0), which this example refuses so that it can end and print (the
        // refusal sends YQFMSDK.onExitResult down its fallback, which asks again and prints it).
        game.exit();
        Dialog dialog = shownDialog();
        System.out.println("Exit dialog: " + texts(dialog));
        // Installed only around the click, so the game's System.exit throws SecurityException
        // instead of stopping the JVM. The finally block removes it so later code can exit
        // normally.
        System.setSecurityManager(new ExitRefused());
        try {
            find(dialog, "退出游戏").performClick();
        } catch (SecurityException exit) {
            System.out.println("The game finished MainActivity (" + game.isFinishing() + ") and asked " + exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        print();
    }

    /**
     * Prints every message Unity has been sent since the last call, then empties the queue.
     */
    private static void print() {
        for (UnityPlayer.Message message : UnityPlayer.getMessages()) {
            System.out.println("Unity received: " + message.object + "." + message.method + "(\"" + message.message + "\")");
        }
        UnityPlayer.clearMessages();
    }
}
