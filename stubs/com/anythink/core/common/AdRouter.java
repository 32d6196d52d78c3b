// Stand-in for com.anythink.core.common.AdRouter of the ad SDK around AdCache (not served by any
// registry): gives the ad source cache held for a placement's unit group; a test fills it as the
// ad SDK would hold it, and the lookups are kept in order.
package com.anythink.core.common;

import com.anythink.core.common.entity.AdSourceCache;
import com.anythink.core.common.entity.UnitGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRouter {
    private static AdRouter instance;
    private final Map<String, Map<UnitGroup, AdSourceCache>> caches = new HashMap<>();
    private final List<String> lookups = new ArrayList<>();

    private AdRouter() {
    }

    public static synchronized AdRouter getInstance() {
        if (instance == null) {
            instance = new AdRouter();
        }
        return instance;
    }

    public synchronized void putAdSourceCache(String placementId, UnitGroup unitGroup, AdSourceCache adSourceCache) {
        Map<UnitGroup, AdSourceCache> placementCaches = caches.get(placementId);
        if (placementCaches == null) {
            placementCaches = new HashMap<>();
            caches.put(placementId, placementCaches);
        }
        placementCaches.put(unitGroup, adSourceCache);
    }

    public synchronized AdSourceCache getAdSourceCache(String placementId, UnitGroup unitGroup) {
        lookups.add(placementId);
        Map<UnitGroup, AdSourceCache> placementCaches = caches.get(placementId);
        return placementCaches == null ? null : placementCaches.get(unitGroup);
    }

    /**
     * The placement ids looked up so far, in order.
     */
    public synchronized List<String> getLookups() {
        return new ArrayList<>(lookups);
    }

    public synchronized void clear() {
        caches.clear();
        lookups.clear();
    }
}
