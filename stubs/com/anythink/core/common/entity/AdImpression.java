// Stand-in for com.anythink.core.common.entity.AdImpression of the ad SDK around AdCache (not
// served by any registry): an ad shown for a placement from an ad source; counts its close
// notifications.
package com.anythink.core.common.entity;

public class AdImpression extends AdObject {
    private String placementId;
    private String adSourceId;
    private int closeCount;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }

    public synchronized void notifyClose() {
        closeCount++;
    }

    /**
     * How many times the close notification fired.
     */
    public synchronized int getCloseCount() {
        return closeCount;
    }
}
