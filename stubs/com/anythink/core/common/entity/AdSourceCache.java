// Stand-in for com.anythink.core.common.entity.AdSourceCache of the ad SDK around AdCache (not
// served by any registry): an ad source's cache, holding its cached ad.
package com.anythink.core.common.entity;

public class AdSourceCache {
    private CachedAd cachedAd;

    public CachedAd getCachedAd() {
        return cachedAd;
    }

    public void setCachedAd(CachedAd cachedAd) {
        this.cachedAd = cachedAd;
    }
}
