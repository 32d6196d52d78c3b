// Stand-in for com.anythink.core.strategy.AppStrategyManager of the ad SDK around AdCache (not
// served by any registry): the app strategies by app id, filled by a test as the ad SDK would
// hold them; none (null) for an app id not set.
package com.anythink.core.strategy;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppStrategyManager {
    private static AppStrategyManager instance;
    private final Map<String, AppStrategy> strategies = new HashMap<>();

    private AppStrategyManager() {
    }

    public static synchronized AppStrategyManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppStrategyManager();
        }
        return instance;
    }

    public synchronized AppStrategy getAppStrategy(String appId) {
        return strategies.get(appId);
    }

    public synchronized void setAppStrategy(String appId, AppStrategy strategy) {
        strategies.put(appId, strategy);
    }

    public synchronized void clear() {
        strategies.clear();
    }
}
