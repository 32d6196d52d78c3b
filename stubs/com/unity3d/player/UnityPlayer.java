// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity host). Only UnitySendMessage is
// used: each message is kept in order, so that a run or a test can read what Unity received, and
// logged.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    private static final String TAG = "UnityPlayer";
    private static final List<Message> MESSAGES = Collections.synchronizedList(new ArrayList<Message>());

    /**
     * One message sent to Unity: the game object, its method and the message text.
     */
    public static final class Message {
        public final String object;
        public final String method;
        public final String message;

        public Message(String object, String method, String message) {
            this.object = object;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return object + "|" + method + "|" + message;
        }
    }

    /**
     * Unity delivers this call to the named game object's method; this stub only records and logs
     * it.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        MESSAGES.add(new Message(object, method, message));
        Log.d(TAG, "UnitySendMessage: " + object + "." + method + "(" + message + ")");
    }

    /**
     * The messages Unity received so far, in order.
     */
    public static List<Message> getMessages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    public static void clearMessages() {
        MESSAGES.clear();
    }
}
