package com.calvevel.wechatsdk;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;
import com.yq.fm.sdk.utils.ResourcesUtils;
import com.yq.sdk.user.activity.YQLoginActivity;
import com.yq.sdk.user.activity.YQWxActivity;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.NetworkInterface;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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
    private static final String LOGIN_CALLBACK = "LoginCallBackFunc";

    @Test
    public void run() throws Exception {
        MainActivity game = startGame();
        game.init(OBJECT, CODE_CALLBACK);
        until("init", () -> received(OBJECT, CODE_CALLBACK).size() == 2);
        print();

        // Device ids and TouTiao reports. The device's part first: its ANDROID_ID, IMEI (with
        // READ_PHONE_STATE granted) and wlan0 interface.
        Settings.System.putString(game.getContentResolver(), Settings.System.ANDROID_ID, "9774d56d682e549c");
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setImei("865166023456789");
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game.getAndroidId(OBJECT, "AndroidIdCallBack");
        game.getIMEICode(OBJECT, "IMEICallBack");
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
        controller.pause().resume();
        System.out.println("AppLog events: " + AppLog.getEvents());
        print();

        // login: the game opens the YQ login screen; the player ticks the agreement and taps WeChat
        game.login(LOGIN_CALLBACK);
        Intent loginScreen = nextStarted(YQLoginActivity.class.getName());
        YQLoginActivity login = Robolectric.buildActivity(YQLoginActivity.class, loginScreen).setup().get();
        ((CheckBox) login.findViewById(ResourcesUtils.viewId("cbAgreement"))).setChecked(true);
        login.findViewById(ResourcesUtils.viewId("btn_wx")).performClick();
        shadowOf(game).receiveResult(loginScreen, shadowOf(login).getResultCode(), null);

        // the WeChat SDK sends SendAuth to WeChat's app, which answers the game's WXEntryActivity
        Intent toWeChat = nextStarted("com.tencent.mm.plugin.base.stub.WXEntryActivity");
        SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());
        System.out.println("WeChat's app was asked: SendAuth scope=" + req.scope + " state=" + req.state);
        answerAsWeChat(toWeChat, req);
        until("login", () -> !received(OBJECT, LOGIN_CALLBACK).isEmpty());
        print();

        game.logout();
        until("logout", () -> received(OBJECT, CODE_CALLBACK).contains("8"));
        print();

        // exit: the game shows its exit dialog; the player presses 退出游戏. The game then finishes
        // and calls System.exit(0), which this example refuses so that it can end and print (the
        // refusal sends YQFMSDK.onExitResult down its fallback, which asks again and prints it).
        game.exit();
        until("exit dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        System.out.println("Exit dialog: " + texts(dialog));
        SecurityManager refuseExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        };
        System.setSecurityManager(refuseExit);
        try {
            find(dialog, "退出游戏").performClick();
        } catch (SecurityException exit) {
            System.out.println("The game finished MainActivity (" + game.isFinishing() + ") and asked " + exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        print();
    }

    /** WeChat's answer as its app sends it: the SendAuth.Resp bundle with the OpenSDK's message fields. */
    private static void answerAsWeChat(Intent request, SendAuth.Req req) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "example-code";
        resp.state = req.state;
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

    private static Intent nextStarted(String className) {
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

    /** waitFor, also letting the main looper's clock run on for the SDK's delayed posts. */
    private static void until(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? "[" + ((TextView) view).getText() + "]" : "";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static void print() {
        for (UnityPlayer.Message message : UnityPlayer.getMessages()) {
            System.out.println("Unity received: " + message.object + "." + message.method + "(\"" + message.message + "\")");
        }
        UnityPlayer.clearMessages();
    }
}
