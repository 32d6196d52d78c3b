/*
 * Tests the device-id, MAC address and TouTiao calls MainActivity offers Unity, and
 * YQFMGameCenter's static getters. Each test drives MainActivity, the package info, permissions or
 * developer settings directly. It then reads the results from the messages Unity received (through
 * SdkTestSupport's received), from AppLog's recorded config and events, or from the getters'
 * return values. Device ids are expected as their MD5 hex, computed by the local md5 helper; an
 * empty id is expected unchanged.
 */
package com.calvevel.wechatsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bytedance.applog.AppLog;
import com.yq.fm.sdk.YQFMGameCenter;
import com.yq.fm.sdk.bean.SDKParams;
import com.yq.fm.sdk.utils.DevelopInfoUtils;

import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Unity's device-id and TouTiao calls on MainActivity, and YQFMGameCenter's getters. */
public class UnityGettersTest extends SdkTestSupport {
    /**
     * Method name on which Unity receives the Android id and the IMEI; both getter tests send to
     * OBJECT under it.
     */
    private static final String ID_CALLBACK = "IdCallBack";

    @Before
    public void forgetAppLog() {
        AppLog.reset();
    }

    @Test
    public void androidIdIsSentAsItsMd5AndAnEmptyIdAsItIs() {
        MainActivity game = startGame();
        // a device hands System's ANDROID_ID on to Secure; Robolectric keeps the System table apart
        Settings.System.putString(game.getContentResolver(), Settings.System.ANDROID_ID, "9774d56d682e549c");
        // The first call sends the MD5 of the id set just above.
        game.getAndroidId(OBJECT, ID_CALLBACK);
        // With an empty id, the second call sends "" as it is, not the MD5 of an empty string.
        Settings.System.putString(game.getContentResolver(), Settings.System.ANDROID_ID, "");
        game.getAndroidId(OBJECT, ID_CALLBACK);
        // Messages arrive in call order, so each list entry pairs with one call.
        assertEquals(List.of(md5("9774d56d682e549c"), ""), received(OBJECT, ID_CALLBACK));
    }

    @Test
    public void imeiIsSentAsItsMd5OnlyWithReadPhoneState() {
        MainActivity game = startGame();
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // Both a device id and an IMEI are set, so the expected result shows which of the two is
        // read.
        shadowOf(telephony).setDeviceId("A1000012345678");
        shadowOf(telephony).setImei("865166023456789");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // While READ_PHONE_STATE is granted, the IMEI is sent as its MD5.
        game.getIMEICode(OBJECT, ID_CALLBACK);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the permission is denied, the same call sends an empty string.
        game.getIMEICode(OBJECT, ID_CALLBACK);
        // from API 26 the IMEI, not the device id
        assertEquals(List.of(md5("865166023456789"), ""), received(OBJECT, ID_CALLBACK));
    }

    @Test
    public void macAddressOfEth1ElseWlan0GoesToTheInitObject() throws Exception {
        MainActivity game = startGame();
        // getMacAddress takes only a method name, so its results go to the object given to init;
        // the wait makes sure init has finished first.
        game.init("UnityDevice", CODE_CALLBACK);
        waitFor("init result", () -> received("UnityDevice", CODE_CALLBACK).contains("1"));
        // the device's interfaces, played by the test
        NetworkInterface eth1 = mock(NetworkInterface.class);
        // Each byte is expected as two uppercase hex digits joined by colons: 0x0a gives "0A",
        // (byte) 0xfc gives "FC".
        when(eth1.getHardwareAddress()).thenReturn(new byte[]{0x0a, 0x1b, (byte) 0xfc, 0x00, 0x5e, 0x01});
        NetworkInterface wlan0 = mock(NetworkInterface.class);
        when(wlan0.getHardwareAddress()).thenReturn(new byte[]{(byte) 0xa4, 0x50, 0x46, 0x0b, (byte) 0xc2, 0x7f});
        // The static stubs hold only inside this try block; closing it restores NetworkInterface
        // for other code.
        try (MockedStatic<NetworkInterface> interfaces = mockStatic(NetworkInterface.class)) {
            interfaces.when(() -> NetworkInterface.getByName("wlan0")).thenReturn(wlan0);
            interfaces.when(() -> NetworkInterface.getByName("eth1")).thenReturn(eth1);
            // eth1 is looked up first, so its address is sent even though wlan0 is also stubbed.
            game.getMacAddress("MacCallBack");
            // With eth1 absent, the second call falls back to wlan0's address.
            interfaces.when(() -> NetworkInterface.getByName("eth1")).thenReturn(null);
            game.getMacAddress("MacCallBack");
            // With both interfaces absent, the fixed value "02:00:00:00:00:02" is expected.
            interfaces.when(() -> NetworkInterface.getByName("wlan0")).thenReturn(null);
            game.getMacAddress("MacCallBack");
            // When eth1 throws SocketException and wlan0 is absent, the call still sends the fixed
            // value instead of failing.
            interfaces.when(() -> NetworkInterface.getByName("eth1")).thenThrow(new SocketException("no device"));
            game.getMacAddress("MacCallBack");
        }
        assertEquals(List.of("0A:1B:FC:00:5E:01", "A4:50:46:0B:C2:7F", "02:00:00:00:00:02", "02:00:00:00:00:02"),
                received("UnityDevice", "MacCallBack"));
    }

    @Test
    public void touTiaoStartsAppLogAndReportsThroughIt() {
        MainActivity game = initGame();
        // Before initTouTiao, the three AppLog ids are absent and are sent as "null|null|null".
        game.getTouTiaoInfo("TouTiaoInfo");
        game.initTouTiao("164000", "yqmw_toutiao");
        assertEquals("164000", AppLog.getInitConfig().getAid());
        assertEquals("yqmw_toutiao", AppLog.getInitConfig().getChannel());
        // After init, ssid, did and iid are sent joined by "|".
        game.getTouTiaoInfo("TouTiaoInfo");
        assertEquals(List.of("null|null|null", AppLog.getSsid() + "|" + AppLog.getDid() + "|" + AppLog.getIid()),
                received(OBJECT, "TouTiaoInfo"));

        // The register event is first in the list; its method and is_success params are checked
        // below.
        game.registerTouTiao("wechat", true);
        game.onEventPurchase();
        // Pausing and resuming the activity adds onPause then onResume after the purchase event.
        controller.pause().resume();
        List<String> names = new ArrayList<>();
        for (AppLog.Event event : AppLog.getEvents()) {
            names.add(event.name);
        }
        assertEquals(List.of("register", "purchase", "onPause", "onResume"), names);
        assertEquals("wechat", AppLog.getEvents().get(0).params.get("method"));
        assertEquals(true, AppLog.getEvents().get(0).params.get("is_success"));
    }

    @Test
    public void gameCenterGettersReadMetaDataAndSettings() throws Exception {
        startGame();
        Application app = RuntimeEnvironment.getApplication();
        // The mutable package info lets the test change the version the PackageManager reports to
        // the getters.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 7;
        info.versionName = "2.3.4";
        // Without GameVersion meta-data, the getters return the package's versionCode 7 and
        // versionName "2.3.4".
        assertEquals(7, YQFMGameCenter.getApkVersionCode());
        assertEquals("2.3.4", YQFMGameCenter.getApkVersionName());
        // a number in the manifest's meta-data comes as an Integer
        info.applicationInfo.metaData.putInt("GameVersionCode", 12);
        // Once set, the meta-data values win over the package's: 12 and "1.2.12" instead of 7 and
        // "2.3.4".
        info.applicationInfo.metaData.putString("GameVersionName", "1.2.12");
        assertEquals(12, YQFMGameCenter.getApkVersionCode());
        assertEquals("1.2.12", YQFMGameCenter.getApkVersionName());

        // With no YQFM_ORIENTATION in the developer settings, the orientation is "landscape".
        assertEquals("landscape", YQFMGameCenter.getOrientation());
        Properties settings = new Properties();
        settings.setProperty("YQFM_ORIENTATION", "portrait");
        developerSettings(settings);
        assertEquals("portrait", YQFMGameCenter.getOrientation());
        // Empty settings bring back the default, so "landscape" comes from the missing key, not
        // from a kept earlier value.
        developerSettings(new Properties());
        assertEquals("landscape", YQFMGameCenter.getOrientation());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // isGranted follows the app's grant state, checked both ways.
        assertTrue(new YQFMGameCenter().isGranted(Manifest.permission.READ_PHONE_STATE));
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(new YQFMGameCenter().isGranted(Manifest.permission.READ_PHONE_STATE));
    }

    /** Replaces the developer settings read from yqfm_developer_config.properties at start. */
    private static void developerSettings(Properties settings) throws Exception {
        // developInfo is static, so set takes null as the instance; the new SDKParams is built
        // from the given properties.
        Field developInfo = DevelopInfoUtils.class.getDeclaredField("developInfo");
        developInfo.setAccessible(true);
        developInfo.set(null, new SDKParams(settings));
    }

    private static String md5(String text) {
        try {
            // BigInteger with signum 1 reads the digest as positive, and %032x pads to 32
            // lowercase hex digits, so leading zero bytes are kept.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
