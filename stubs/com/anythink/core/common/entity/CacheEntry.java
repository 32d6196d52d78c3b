// Stand-in for com.anythink.core.common.entity.CacheEntry of the ad SDK around AdCache (not
// served by any registry): one cache entry (format, ad, time).
package com.anythink.core.common.entity;

public class CacheEntry {
    public int format;
    public AdObject adObject;
    public long timestamp;
}
