// Stand-in for com.anythink.core.common.util.PriceUtil of the ad SDK around AdCache (not served
// by any registry): the price a unit group is reported at.
package com.anythink.core.common.util;

import com.anythink.core.common.entity.UnitGroup;

public class PriceUtil {

    /**
     * A bidding unit group with bidding info is priced at its bid; otherwise at the given price
     * (its ecpm).
     */
    public static double calculatePrice(UnitGroup unitGroup, double price) {
        if (unitGroup.isBidding() && unitGroup.getBiddingInfo() != null) {
            return unitGroup.getBiddingInfo().price;
        }
        return price;
    }
}
