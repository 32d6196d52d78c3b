// Stand-in for com.bytedance.applog.AppLog, the AppLog analytics and ad attribution SDK (not
// served by any registry). init keeps the config and registers the device the way the service
// would, giving it generated ids (none before init); onResume/onPause and the GameReportHelper
// events are kept in order so that a run or a test can read them.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppLog {
    private static final String TAG = "AppLog";

    private static InitConfig sConfig;
    private static String sSsid;
    private static String sDid;
    private static String sIid;
    private static String sUdid;
    private static String sClientUdid;
    private static final List<Event> EVENTS = new ArrayList<>();

    /**
     * One reported event: its name and its parameters.
     */
    public static final class Event {
        public final String name;
        public final Map<String, Object> params;

        public Event(String name, Map<String, Object> params) {
            this.name = name;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
        }

        @Override
        public String toString() {
            return name + params;
        }
    }

    public static synchronized void init(Context context, InitConfig config) {
        sConfig = config;
        // The device registers once; later inits keep the ids it was given.
        if (sDid == null) {
            sSsid = UUID.randomUUID().toString();
            sDid = UUID.randomUUID().toString();
            sIid = UUID.randomUUID().toString();
            sUdid = UUID.randomUUID().toString();
            sClientUdid = UUID.randomUUID().toString();
        }
        Log.d(TAG, "init aid=" + config.getAid() + ", channel=" + config.getChannel() + ", did=" + sDid);
    }

    public static synchronized InitConfig getInitConfig() {
        return sConfig;
    }

    public static synchronized String getSsid() {
        return sSsid;
    }

    public static synchronized String getDid() {
        return sDid;
    }

    public static synchronized String getIid() {
        return sIid;
    }

    /**
     * The app id given in the kept config.
     */
    public static synchronized String getAid() {
        return sConfig == null ? null : sConfig.getAid();
    }

    public static synchronized String getUdid() {
        return sUdid;
    }

    public static synchronized String getClientUdid() {
        return sClientUdid;
    }

    public static void onResume(Context context) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("page", context.getClass().getName());
        onEvent("onResume", params);
    }

    public static void onPause(Context context) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("page", context.getClass().getName());
        onEvent("onPause", params);
    }

    /**
     * Keeps an event; nothing is reported before init.
     */
    static synchronized void onEvent(String name, Map<String, Object> params) {
        if (sConfig == null) {
            Log.w(TAG, "AppLog not initialized, event dropped: " + name);
            return;
        }
        Event event = new Event(name, params);
        EVENTS.add(event);
        Log.d(TAG, "event " + event);
    }

    /**
     * The events kept so far, in order.
     */
    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(EVENTS);
    }

    public static synchronized void clearEvents() {
        EVENTS.clear();
    }

    /**
     * Back to the state before init: no config, no ids, no events.
     */
    public static synchronized void reset() {
        sConfig = null;
        sSsid = null;
        sDid = null;
        sIid = null;
        sUdid = null;
        sClientUdid = null;
        EVENTS.clear();
    }
}
