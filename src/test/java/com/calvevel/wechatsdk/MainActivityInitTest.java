/*
 * Checks MainActivity.init as Unity calls it: the first message on
 * WechatComponent.CodeCallBackFunc is "1" and login is supported. The first test also checks that
 * the WeChat API exists and that the order URL from the address list points at StandInServer.
 */
package com.calvevel.wechatsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.plugin.YQFMUser;
import com.yq.sdk.user.WXAPIManager;

import org.junit.Test;

import standin.StandInServer;

public class MainActivityInitTest extends SdkTestSupport {

    @Test
    public void initThroughTheYqmwChannelSendsOneToUnity() {
        initGame();
        assertEquals("1", received(OBJECT, CODE_CALLBACK).get(0));
        assertTrue(YQFMUser.getInstance().isSupport("login"));
        assertNotNull(WXAPIManager.getInstance().getWXAPI());
        // the address list arrived from the stand-in
        waitFor("address list", () -> YQFMSDK.getInstance().getURL("YQFM_ORDER_URL") != null);
        assertTrue(YQFMSDK.getInstance().getURL("YQFM_ORDER_URL").startsWith(StandInServer.baseUrl()));
    }

    @Test
    public void initWithNoServerStillEndsInOne() {
        // With StandInServer stopped, the address list cannot be fetched, yet init must still send
        // "1" and support login.
        StandInServer.stop();
        initGame();
        assertEquals("1", received(OBJECT, CODE_CALLBACK).get(0));
        assertTrue(YQFMUser.getInstance().isSupport("login"));
    }
}
