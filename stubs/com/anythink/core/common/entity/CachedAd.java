// Stand-in for com.anythink.core.common.entity.CachedAd of the ad SDK around AdCache (not served
// by any registry): a cached ad result, its validity and the adapter that loaded it (the adapter
// knows its unit group).
package com.anythink.core.common.entity;

public class CachedAd {
    private boolean valid;
    private Adapter adapter;

    /**
     * The network adapter that loaded the ad.
     */
    public static class Adapter {
        private UnitGroup unitGroupInfo;

        public UnitGroup getUnitGroupInfo() {
            return unitGroupInfo;
        }

        public void setUnitGroupInfo(UnitGroup unitGroupInfo) {
            this.unitGroupInfo = unitGroupInfo;
        }
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }
}
