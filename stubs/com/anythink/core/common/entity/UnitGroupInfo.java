// Stand-in for com.anythink.core.common.entity.UnitGroupInfo of the ad SDK around AdCache (not
// served by any registry): a unit group's bidding info (its bid price); keeps each bid result it
// is notified of, in order.
package com.anythink.core.common.entity;

import java.util.ArrayList;
import java.util.List;

public class UnitGroupInfo {
    public double price;
    private final List<BidResult> bidResults = new ArrayList<>();

    /**
     * One bid result notification.
     */
    public static final class BidResult {
        public final boolean win;
        public final double price;
        public final boolean bidding;

        public BidResult(boolean win, double price, boolean bidding) {
            this.win = win;
            this.price = price;
            this.bidding = bidding;
        }

        @Override
        public String toString() {
            return (win ? "win" : "loss") + "|" + price + "|" + bidding;
        }
    }

    public UnitGroupInfo() {
    }

    public UnitGroupInfo(double price) {
        this.price = price;
    }

    public synchronized void notifyBidResult(boolean isWin, double price, boolean isBidding) {
        bidResults.add(new BidResult(isWin, price, isBidding));
    }

    /**
     * The bid results notified so far, in order.
     */
    public synchronized List<BidResult> getBidResults() {
        return new ArrayList<>(bidResults);
    }
}
