// Stand-in for com.anythink.core.strategy.AppStrategy of the ad SDK around AdCache (not served by
// any registry): the app's settings that AdCache reads (filters and dispatch mode), set by a test
// as the ad SDK would hold them.
package com.anythink.core.strategy;

import java.util.Map;

public class AppStrategy {
    private String filteredAdSourceIds;
    private Map<String, String> formatFilters;
    private int dispatchMode;
    private String dispatchConfig;

    /**
     * The filtered ad source ids, as a JSON array text.
     */
    public String getFilteredAdSourceIds() {
        return filteredAdSourceIds;
    }

    public void setFilteredAdSourceIds(String filteredAdSourceIds) {
        this.filteredAdSourceIds = filteredAdSourceIds;
    }

    /**
     * Format (as text) to the ad ids filtered for it.
     */
    public Map<String, String> getFormatFilters() {
        return formatFilters;
    }

    public void setFormatFilters(Map<String, String> formatFilters) {
        this.formatFilters = formatFilters;
    }

    public int getDispatchMode() {
        return dispatchMode;
    }

    public void setDispatchMode(int dispatchMode) {
        this.dispatchMode = dispatchMode;
    }

    public String getDispatchConfig() {
        return dispatchConfig;
    }

    public void setDispatchConfig(String dispatchConfig) {
        this.dispatchConfig = dispatchConfig;
    }
}
