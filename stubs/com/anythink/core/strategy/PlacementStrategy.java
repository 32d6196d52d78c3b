// Stand-in for com.anythink.core.strategy.PlacementStrategy of the ad SDK around AdCache (not
// served by any registry): a placement's settings (its network firm ids and unit groups).
package com.anythink.core.strategy;

import com.anythink.core.common.entity.UnitGroup;

import java.util.List;

public class PlacementStrategy {
    private List<String> networkFirmIds;
    private List<UnitGroup> unitGroups;

    public List<String> getNetworkFirmIds() {
        return networkFirmIds;
    }

    public void setNetworkFirmIds(List<String> networkFirmIds) {
        this.networkFirmIds = networkFirmIds;
    }

    public List<UnitGroup> getUnitGroups() {
        return unitGroups;
    }

    public void setUnitGroups(List<UnitGroup> unitGroups) {
        this.unitGroups = unitGroups;
    }
}
