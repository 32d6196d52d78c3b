package com.calvevel.wechatsdk;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

/**
 * Plays Unity's part, and no more: Robolectric starts the app from the manifest
 * (YQFMApplication, then MainActivity), the stand-in servers listen on loopback, and the example
 * calls MainActivity's public methods as Unity does, printing every message Unity receives.
 * Not a test: the test command does not run it; the README's start command does.
 */
public class UnityHostExample extends SdkTestSupport {

    @Test
    public void run() {
        MainActivity game = startGame();
        game.init(OBJECT, CODE_CALLBACK);
        waitFor("init", () -> !received(OBJECT, CODE_CALLBACK).isEmpty());
        settle(1000);
        print();
    }

    private static void print() {
        for (UnityPlayer.Message message : UnityPlayer.getMessages()) {
            System.out.println("Unity received: " + message.object + "." + message.method + "(\"" + message.message + "\")");
        }
        UnityPlayer.clearMessages();
    }
}
