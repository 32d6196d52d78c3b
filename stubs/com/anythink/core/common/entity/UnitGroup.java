// Stand-in for com.anythink.core.common.entity.UnitGroup of the ad SDK around AdCache (not served
// by any registry): an ad source unit of a placement: network firm, price (ecpm), whether it
// bids, and its bidding info.
package com.anythink.core.common.entity;

public class UnitGroup {
    private int networkFirmId;
    private double priceInfo;
    private boolean bidding;
    private UnitGroupInfo biddingInfo;

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public void setNetworkFirmId(int networkFirmId) {
        this.networkFirmId = networkFirmId;
    }

    /**
     * The unit group's price (ecpm).
     */
    public double getPriceInfo() {
        return priceInfo;
    }

    public void setPriceInfo(double priceInfo) {
        this.priceInfo = priceInfo;
    }

    public boolean isBidding() {
        return bidding;
    }

    public void setBidding(boolean bidding) {
        this.bidding = bidding;
    }

    public UnitGroupInfo getBiddingInfo() {
        return biddingInfo;
    }

    public void setBiddingInfo(UnitGroupInfo biddingInfo) {
        this.biddingInfo = biddingInfo;
    }
}
