// Stand-in for com.anythink.core.common.BaseCache of the ad SDK around AdCache (not served by any
// registry): keeps the context and the added entries, and hands the kept entries on to
// dispatchResults.
package com.anythink.core.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCache<T> {
    protected Context context;
    private final List<T> entries = new ArrayList<>();

    public BaseCache(Context context) {
        this.context = context;
    }

    /**
     * Keeps the entry and hands the entries kept so far to dispatchResults; once handed on they
     * are no longer kept.
     */
    protected void add(T entry) {
        List<T> result;
        synchronized (entries) {
            entries.add(entry);
            result = new ArrayList<>(entries);
            entries.clear();
        }
        dispatchResults(result);
    }

    protected abstract void dispatchResults(List<T> result);
}
