package com.calvevel.wechatsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityInitTest {

    @Test
    public void initSendsOneToUnity() throws Exception {
        UnityPlayer.clearMessages();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.init("WechatComponent", "CodeCallBackFunc");
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("MESSAGES " + UnityPlayer.getMessages());
        assertTrue(UnityPlayer.getMessages().toString().contains("WechatComponent|CodeCallBackFunc|1"));
    }
}
