/*
 * Records ad events, each a format code plus an ad object, as cache entries on a background task,
 * then hands batches of entries to dispatchers chosen by the app strategy. load and win only
 * schedule loadWithBid, whose task runs buildEntry. buildEntry reports bid win and loss for format
 * 4, stamps the entry and stores it in CacheStore, and drops it if the app strategy filters it.
 * Otherwise it fires the impression or close hook and adds the entry to the base cache.
 * dispatchResults sends entries through CacheDispatcher, TrackingUploader or both, depending on
 * the strategy's dispatch mode.
 */
package com.anythink.core.common.cache;

import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.common.AdRouter;
import com.anythink.core.common.ImpressionReporter;
import com.anythink.core.common.BaseCache;
import com.anythink.core.common.CacheStore;
import com.anythink.core.common.base.SdkManager;
import com.anythink.core.common.entity.AdImpression;
import com.anythink.core.common.entity.AdObject;
import com.anythink.core.common.entity.AdSourceCache;
import com.anythink.core.common.entity.CacheEntry;
import com.anythink.core.common.entity.CachedAd;
import com.anythink.core.common.entity.UnitGroup;
import com.anythink.core.common.entity.UnitGroupInfo;
import com.anythink.core.common.network.CacheDispatcher;
import com.anythink.core.common.network.upload.TrackingUploader;
import com.anythink.core.common.util.PriceUtil;
import com.anythink.core.common.util.thread.TaskManager;
import com.anythink.core.strategy.AppStrategy;
import com.anythink.core.strategy.AppStrategyManager;
import com.anythink.core.strategy.PlacementStrategy;
import com.anythink.core.strategy.PlacementStrategyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class AdCache extends BaseCache<CacheEntry> {
    /**
     * Lazily created shared instance; the context passed to the first getInstance call is the one
     * it keeps.
     */
    private static AdCache instance;

    private AdCache(Context context) {
        super(context);
    }

    public static synchronized AdCache getInstance(Context context) {
        if (instance == null) {
            instance = new AdCache(context);
        }
        return instance;
    }

    /**
     * Schedules an entry stamped with the current time, because the cache time of -1 is not
     * positive.
     */
    public synchronized void load(int format, AdObject adObject) {
        loadWithBid(format, adObject, null, -1);
    }

    /**
     * Format 4 is the only format for which buildEntry reports bid win and loss and the
     * impression.
     */
    public synchronized void win(AdObject adObject, UnitGroup unitGroup) {
        loadWithBid(4, adObject, unitGroup, -1);

    }

    /**
     * Synchronization only covers scheduling; building and adding the entry run later on a
     * TaskManager thread, so entries may be added in a different order than calls arrive.
     */
    public synchronized void loadWithBid(final int format, final AdObject adObject, final UnitGroup unitGroup, final long cacheTime) {
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final CacheEntry newEntry = buildEntry(format, adObject, unitGroup, cacheTime);
                if (newEntry == null) {
                    return;
                }

                // Only entries that survived filtering reach the base cache and so its dispatch
                // path.
                AdCache.super.add(newEntry);
            }

        });
    }

    /**
     * 上报竞胜以及竞败的
     */
    private void reportWin(int format, AdObject adObject, UnitGroup unitGroup) {
        // Every format other than 4 returns at once, so bidding results are sent only for wins.
        if (format != 4) {
            return;
        }
        UnitGroupInfo winBiddingInfo = null;
        if (unitGroup != null) {
            winBiddingInfo = unitGroup.getBiddingInfo();
        }
        if (winBiddingInfo != null) {
            winBiddingInfo.notifyBidResult(true, winBiddingInfo.price, true);
        }

        // After the winner is told it won, the cached ads of the same placement are told they
        // lost.
        if (adObject instanceof AdImpression) {
            reportLoss((AdImpression) adObject, unitGroup);
        }

    }

    private void reportLoss(AdImpression impression, UnitGroup winUnitGroup) {
        String placementId = impression.getPlacementId();
        PlacementStrategy placementSetting = PlacementStrategyManager.getInstance(context).getPlacementStrategy(placementId);
        if (placementSetting == null) {
            return;
        }

        // Only unit groups whose network firm id, as a string, is in this list are notified.
        List<String> nets = placementSetting.getNetworkFirmIds();
        if (nets == null || nets.size() == 0) {
            return;
        }
        List<UnitGroup> unitGroups = placementSetting.getUnitGroups();
        if (unitGroups == null || unitGroups.size() == 0) {
            return;
        }
        // Each unit group has its own try block, so an exception from one does not stop loss
        // notices to the rest.
        for (UnitGroup unitGroup : unitGroups) {
            try {
                if (nets.contains(String.valueOf(unitGroup.getNetworkFirmId()))) {
                    AdSourceCache adSourceCache = AdRouter.getInstance().getAdSourceCache(placementId, unitGroup);
                    CachedAd cachedAd = null;
                    if (adSourceCache != null) {
                        cachedAd = adSourceCache.getCachedAd();
                    }
                    // Only a cached ad that still reports itself valid gets a loss notice.
                    if (cachedAd != null && cachedAd.isValid()) {
                        UnitGroup cachedUnitGroup = cachedAd.getAdapter().getUnitGroupInfo();
                        UnitGroupInfo info = cachedUnitGroup.getBiddingInfo();
                        if (info != null) {
                            // The loss notice carries the winner's computed price and whether the
                            // winner was a bidding unit group.
                            info.notifyBidResult(false, PriceUtil.calculatePrice(winUnitGroup, winUnitGroup.getPriceInfo()), winUnitGroup.isBidding());
                        }
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private CacheEntry buildEntry(int format, AdObject adObject, UnitGroup unitGroup, long cacheTime) {
        // Bid results go out before filtering, so a filtered format 4 entry still reports its win
        // and losses.
        reportWin(format, adObject, unitGroup);

        AppStrategy appStrategy = AppStrategyManager.getInstance(SdkManager.getInstance().getContext()).getAppStrategy(SdkManager.getInstance().getAppId());
        CacheEntry newEntry = new CacheEntry();
        newEntry.format = format;
        newEntry.adObject = adObject;
        // For example, cacheTime 1700 is kept as is, while 0 or -1 becomes the current time in
        // milliseconds.
        newEntry.timestamp = cacheTime <= 0 ? System.currentTimeMillis() : cacheTime;
        // The entry is written to CacheStore before the filter check, so filtered entries are
        // stored there too, though never added to this cache.
        CacheStore.getInstance(SdkManager.getInstance().getContext()).put(format, newEntry, appStrategy);

        if (isFiltered(format, adObject, appStrategy)) {
            return null;
        }

        // The impression and close hooks run only for entries that passed the filter.
        notifyShow(format, adObject);

        invokeClose(format, adObject);

        return newEntry;
    }

    /**
     * Reports the impression of an ad object of format 4.
     */
    private static void notifyShow(int format, AdObject adObject) {
        // Both the format and the runtime type must match; a format 4 object that is not an
        // AdImpression is not reported.
        if (4 == format && adObject instanceof AdImpression) {
            ImpressionReporter.getInstance();
            ImpressionReporter.report((AdImpression) adObject);
        }
    }

    /**
     * Triggers the close notification of an ad object of format 6.
     */
    private static void invokeClose(int format, AdObject adObject) {
        if (6 == format && adObject instanceof AdImpression) {
            ((AdImpression) adObject).notifyClose();
        }
    }

    /**
     * Returns true if the ad source id is in the strategy's JSON id array or the ad id is listed
     * for this format.
     */
    private static boolean isFiltered(int format, AdObject adObject, AppStrategy appStrategy) {
        // Without an app strategy nothing is filtered (dispatchResults then dispatches at once).
        if (appStrategy == null) {
            return false;
        }
        // Filter by adsource id
        String filterAdSource = appStrategy.getFilteredAdSourceIds();
        // Malformed JSON is caught silently, and the check then continues with the format filter.
        if (!TextUtils.isEmpty(filterAdSource) && adObject instanceof AdImpression) {
            try {
                JSONArray filterAdSourceJsonArray = new JSONArray(filterAdSource);
                int length = filterAdSourceJsonArray.length();

                // For example, with the array ["12","34"] and ad source id 34, the string "34"
                // matches and the entry is filtered.
                String adSourceId = String.valueOf(((AdImpression) adObject).getAdSourceId());

                for (int i = 0; i < length; i++) {
                    String filterAdSourceId = filterAdSourceJsonArray.optString(i);
                    if (TextUtils.equals(adSourceId, filterAdSourceId)) {
                        return true;
                    }
                }
            } catch (Throwable e) {
            }
        }


        // Filter by ad type
        Map<String, String> filterAdTypes = appStrategy.getFormatFilters();
        // Map keys are format codes as strings; for example, a key "4" mapped to "a,b" filters ad
        // id "b". Parts are not trimmed, so "a, b" would not match "b".
        if (filterAdTypes != null && filterAdTypes.containsKey(String.valueOf(format))) {
            String filterAdIds = filterAdTypes.get(String.valueOf(format));
            // The listed ids are comma-separated; only an ad id equal to one of them is filtered.
            if (!TextUtils.isEmpty(filterAdIds) && Arrays.asList(filterAdIds.split(",")).contains(adObject.getAdId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mode 2 dispatches at once and also uploads, mode 1 only uploads, and any other mode
     * dispatches at once using that mode value.
     */
    @Override
    protected void dispatchResults(List<CacheEntry> result) {
        AppStrategy setting = AppStrategyManager.getInstance(SdkManager.getInstance().getContext()).getAppStrategy(SdkManager.getInstance().getAppId());
        if (setting != null) {
            switch (setting.getDispatchMode()) {
                case 2: {
                    dispatchImmediately(setting.getDispatchMode(), result);
                    TrackingUploader dispatcher = new TrackingUploader(result);
                    dispatcher.setup(2, setting.getDispatchConfig());
                    dispatcher.upload(null);
                }
                break;
                case 1: {
                    TrackingUploader dispatcher = new TrackingUploader(result);
                    dispatcher.setup(1, setting.getDispatchConfig());
                    dispatcher.upload(null);
                }
                break;
                default: {
                    dispatchImmediately(setting.getDispatchMode(), result);
                }
                break;
            }
        } else {
            // With no app strategy, entries are dispatched at once under rule type 0.
            dispatchImmediately(0, result);
        }
    }

    /**
     * Starts a fresh CacheDispatcher for each batch, with start arguments 0 and null.
     */
    private void dispatchImmediately(int dispatchRuleType, List<CacheEntry> result) {
        CacheDispatcher dispatcher = new CacheDispatcher(context, dispatchRuleType, result);
        dispatcher.start(0, null);
    }
}
