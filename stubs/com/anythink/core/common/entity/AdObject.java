// Stand-in for com.anythink.core.common.entity.AdObject of the ad SDK around AdCache (not served
// by any registry): an ad with its id.
package com.anythink.core.common.entity;

public class AdObject {
    private String adId;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
