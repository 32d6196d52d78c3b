// Stand-in for com.anythink.core.common.CacheStore of the ad SDK around AdCache (not served by
// any registry): the store every cache entry is put into, kept in order so a test can read it.
package com.anythink.core.common;

import android.content.Context;

import com.anythink.core.common.entity.CacheEntry;
import com.anythink.core.strategy.AppStrategy;

import java.util.ArrayList;
import java.util.List;

public class CacheStore {
    private static CacheStore instance;
    private final Context context;
    private final List<CacheEntry> entries = new ArrayList<>();
    private final List<AppStrategy> strategies = new ArrayList<>();

    private CacheStore(Context context) {
        this.context = context;
    }

    public static synchronized CacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStore(context);
        }
        return instance;
    }

    public synchronized void put(int format, CacheEntry entry, AppStrategy strategy) {
        entries.add(entry);
        strategies.add(strategy);
    }

    /**
     * The entries put so far, in order.
     */
    public synchronized List<CacheEntry> getEntries() {
        return new ArrayList<>(entries);
    }

    /**
     * The app strategy each put came with, in the order of getEntries().
     */
    public synchronized List<AppStrategy> getStrategies() {
        return new ArrayList<>(strategies);
    }

    public synchronized void clear() {
        entries.clear();
        strategies.clear();
    }
}
