package com.calvevel.wechatsdk;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bytedance.applog.AppLog;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.mockito.MockedStatic;

import java.net.NetworkInterface;

/**
 * Plays Unity's part (and, for the device-id calls, the device's ids and network interface):
 * Robolectric starts the app from the manifest
 * (YQFMApplication, then MainActivity), the stand-in servers listen on loopback, and the example
 * calls MainActivity's public methods as Unity does, printing every message Unity receives.
 * Not a test: the test command does not run it; the README's start command does.
 */
public class UnityHostExample extends SdkTestSupport {

    @Test
    public void run() throws Exception {
        MainActivity game = startGame();
        game.init(OBJECT, CODE_CALLBACK);
        waitFor("init", () -> !received(OBJECT, CODE_CALLBACK).isEmpty());
        settle(1000);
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
    }

    private static void print() {
        for (UnityPlayer.Message message : UnityPlayer.getMessages()) {
            System.out.println("Unity received: " + message.object + "." + message.method + "(\"" + message.message + "\")");
        }
        UnityPlayer.clearMessages();
    }
}
