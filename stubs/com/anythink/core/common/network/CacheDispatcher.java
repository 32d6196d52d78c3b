// Stand-in for com.anythink.core.common.network.CacheDispatcher of the ad SDK around AdCache (not
// served by any registry): sends cache results out at once under a dispatch rule type; each
// started dispatch is kept, in order, so a test can read what it was handed.
package com.anythink.core.common.network;

import android.content.Context;

import com.anythink.core.common.entity.CacheEntry;

import java.util.ArrayList;
import java.util.List;

public class CacheDispatcher {
    private static final List<CacheDispatcher> STARTED = new ArrayList<>();

    private final Context context;
    private final int dispatchRuleType;
    private final List<CacheEntry> entries;
    private int delay;

    public CacheDispatcher(Context context, int dispatchRuleType, List<CacheEntry> entries) {
        this.context = context;
        this.dispatchRuleType = dispatchRuleType;
        this.entries = new ArrayList<>(entries);
    }

    /**
     * Dispatches the entries after the given delay; the callback, when given, runs once they are
     * dispatched.
     */
    public void start(int delay, Runnable callback) {
        this.delay = delay;
        synchronized (STARTED) {
            STARTED.add(this);
        }
        if (callback != null) {
            callback.run();
        }
    }

    public Context getContext() {
        return context;
    }

    public int getDispatchRuleType() {
        return dispatchRuleType;
    }

    public List<CacheEntry> getEntries() {
        return entries;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * The dispatches started so far, in order.
     */
    public static List<CacheDispatcher> getStarted() {
        synchronized (STARTED) {
            return new ArrayList<>(STARTED);
        }
    }

    public static void clear() {
        synchronized (STARTED) {
            STARTED.clear();
        }
    }
}
