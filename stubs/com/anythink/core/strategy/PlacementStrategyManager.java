// Stand-in for com.anythink.core.strategy.PlacementStrategyManager of the ad SDK around AdCache
// (not served by any registry): the placement strategies by placement id, filled by a test as
// the ad SDK would hold them; none (null) for a placement not set.
package com.anythink.core.strategy;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlacementStrategyManager {
    private static PlacementStrategyManager instance;
    private final Map<String, PlacementStrategy> strategies = new HashMap<>();

    private PlacementStrategyManager() {
    }

    public static synchronized PlacementStrategyManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlacementStrategyManager();
        }
        return instance;
    }

    public synchronized PlacementStrategy getPlacementStrategy(String placementId) {
        return strategies.get(placementId);
    }

    public synchronized void setPlacementStrategy(String placementId, PlacementStrategy strategy) {
        strategies.put(placementId, strategy);
    }

    public synchronized void clear() {
        strategies.clear();
    }
}
