/*
 * Tests AdCache against the ad SDK's singletons, which holdTheAdSdk clears before each test. A win
 * reports, stores and dispatches the impression; loadWithBid gives loss results at the winner's
 * price to listed unit groups that hold a valid cached ad. Filtered ads still reach CacheStore but
 * are neither dispatched nor reported. The app strategy's dispatch mode chooses between
 * CacheDispatcher and TrackingUploader. The work runs on another thread, so results are read
 * through await, which polls the recording lists.
 */
package com.anythink.core.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.anythink.core.common.AdRouter;
import com.anythink.core.common.CacheStore;
import com.anythink.core.common.ImpressionReporter;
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
import com.anythink.core.strategy.AppStrategy;
import com.anythink.core.strategy.AppStrategyManager;
import com.anythink.core.strategy.PlacementStrategy;
import com.anythink.core.strategy.PlacementStrategyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** AdCache over the ad SDK's stand-ins, held as the ad SDK would hold them. */
@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {
    private static final String APP_ID = "a62b0c1d";
    private static final String PLACEMENT = "b62b0c1e";

    private Context context;
    private AdCache cache;

    @Before
    public void holdTheAdSdk() {
        context = RuntimeEnvironment.getApplication();
        SdkManager.getInstance().setContext(context);
        SdkManager.getInstance().setAppId(APP_ID);
        // These singletons outlive a single test; without the reset, entries and dispatches left
        // over from an earlier test would break await's exact size checks.
        AppStrategyManager.getInstance(context).clear();
        PlacementStrategyManager.getInstance(context).clear();
        AdRouter.getInstance().clear();
        CacheStore.getInstance(context).clear();
        CacheDispatcher.clear();
        TrackingUploader.clear();
        ImpressionReporter.clear();
        cache = AdCache.getInstance(context);
    }

    @Test
    public void aWonImpressionIsReportedStoredAndDispatched() {
        appStrategy(0);
        // Firm 1 with a price info of 2.0, but its UnitGroupInfo carries 3.5; the bid result
        // records 3.5, not 2.0.
        UnitGroup winner = unitGroup(1, 2.0, new UnitGroupInfo(3.5));
        AdImpression shown = impression("ad1", "101");
        // Taken before win so the entry's timestamp can be bounded between this moment and the
        // time of the assertion.
        long before = System.currentTimeMillis();
        cache.win(shown, winner);
        // Waits until exactly one CacheDispatcher has started; none, or more than one, fails.
        CacheDispatcher dispatch = await(CacheDispatcher::getStarted, 1).get(0);
        CacheEntry entry = dispatch.getEntries().get(0);
        assertSame(shown, entry.adObject);
        // win is given no format, yet the entry is stored with format 4.
        assertEquals(4, entry.format);
        assertTrue(entry.timestamp >= before && entry.timestamp <= System.currentTimeMillis());
        assertEquals(0, dispatch.getDispatchRuleType());
        // Equality with List.of(entry) shows the store holds this one entry and nothing else.
        assertEquals(List.of(entry), CacheStore.getInstance(context).getEntries());
        assertEquals(List.of(shown), ImpressionReporter.getReported());
        assertEquals("[win|3.5|true]", winner.getBiddingInfo().getBidResults().toString());
    }

    @Test
    public void listedUnitGroupsWithAValidAdLoseAtTheWinnersPriceAndFormat6Closes() {
        appStrategy(0);
        UnitGroup winner = unitGroup(1, 2.0, new UnitGroupInfo(3.5));
        UnitGroup loser = unitGroup(2, 1.0, new UnitGroupInfo(1.5));
        // Same firm id 2 as loser, but its cached ad is marked invalid, so it gets no result.
        UnitGroup expired = unitGroup(2, 1.0, new UnitGroupInfo(1.2));
        // Firm 3 is not in the placement's firm ids, so its valid cached ad is ignored.
        UnitGroup unlisted = unitGroup(3, 1.0, new UnitGroupInfo(1.1));
        PlacementStrategy placement = new PlacementStrategy();
        // Firm ids are strings here while unit groups carry int ids; the test relies on them
        // matching, so 2 matches "2".
        placement.setNetworkFirmIds(List.of("1", "2"));
        placement.setUnitGroups(List.of(winner, loser, expired, unlisted));
        PlacementStrategyManager.getInstance(context).setPlacementStrategy(PLACEMENT, placement);
        // Each call registers an AdSourceCache for PLACEMENT keyed by the unit group in AdRouter.
        cached(loser, true);
        cached(expired, false);
        cached(unlisted, true);

        cache.win(impression("ad1", "101"), winner);
        AdImpression closing = impression("ad2", "102");
        // Format 6 with the winner as bidder and a cache time of -1.
        cache.loadWithBid(6, closing, winner, -1);
        // Two dispatches: one from win and one from this format 6 load.
        await(CacheDispatcher::getStarted, 2);
        // loser's own price is 1.5, yet its loss carries 3.5, the winner's price.
        assertEquals("[loss|3.5|true]", loser.getBiddingInfo().getBidResults().toString());
        assertEquals(List.of(), expired.getBiddingInfo().getBidResults());
        assertEquals(List.of(), unlisted.getBiddingInfo().getBidResults());
        // format 6, even with the winner: closed, neither reported as an impression nor bid results
        assertEquals(1, closing.getCloseCount());
        assertEquals(1, ImpressionReporter.getReported().size());
        // Still one result: the format 6 load with the winner as bidder adds no second win.
        assertEquals(1, winner.getBiddingInfo().getBidResults().size());
    }

    @Test
    public void filteredAdsAreStoredButNotAdded() {
        AppStrategy strategy = appStrategy(0);
        // Ad sources 101 and 102 are filtered for every format; ad ids adX and adY are filtered
        // for format 4 only.
        strategy.setFilteredAdSourceIds("[\"101\",\"102\"]");
        strategy.setFormatFilters(Map.of("4", "adX,adY"));
        // Trace: ad1 from 102 is dropped by the source filter, and adY from 103 by the format 4 id
        // filter. adY from 104 in format 6 passes because the id filter is keyed to "4", and ad2
        // from 103 passes both filters.
        cache.load(4, impression("ad1", "102"));
        cache.load(4, impression("adY", "103"));
        AdImpression otherFormat = impression("adY", "104");
        cache.load(6, otherFormat);
        AdImpression kept = impression("ad2", "103");
        cache.load(4, kept);
        List<CacheDispatcher> started = await(CacheDispatcher::getStarted, 2);
        assertSame(otherFormat, started.get(0).getEntries().get(0).adObject);
        assertSame(kept, started.get(1).getEntries().get(0).adObject);
        // All four loads reach CacheStore, filtered or not.
        assertEquals(4, CacheStore.getInstance(context).getEntries().size());
        // otherFormat is dispatched but not reported, as format 6 loads close instead of
        // reporting, per the test above.
        assertEquals(List.of(kept), ImpressionReporter.getReported());
    }

    @Test
    public void dispatchFollowsTheAppStrategysModeAndNoStrategyDispatchesAtOnce() {
        // Mode 2 with a dispatch config, which reaches TrackingUploader as the same string.
        AppStrategy strategy = appStrategy(2);
        strategy.setDispatchConfig("{\"interval\":30}");
        // No bidder and a positive cache time, which becomes the entry's timestamp.
        cache.loadWithBid(1, ad("m2"), null, 1700000000000L);
        await(TrackingUploader::getUploaded, 1);
        // Changing the same strategy object changes the next load's outcome, so the mode is read
        // again on each load.
        strategy.setDispatchMode(1);
        cache.load(1, ad("m1"));
        await(TrackingUploader::getUploaded, 2);
        strategy.setDispatchMode(3);
        cache.load(1, ad("m3"));
        // Two dispatches by now: m2's and m3's.
        await(CacheDispatcher::getStarted, 2);
        // With no app strategy, the load still dispatches at once, with rule type 0.
        AppStrategyManager.getInstance(context).clear();
        cache.load(1, ad("none"));
        List<CacheDispatcher> started = await(CacheDispatcher::getStarted, 3);

        List<String> dispatched = new ArrayList<>();
        for (CacheDispatcher dispatch : started) {
            // Each dispatch is labelled as rule type:ad id, so order and mode are checked in one
            // list.
            dispatched.add(dispatch.getDispatchRuleType() + ":" + dispatch.getEntries().get(0).adObject.getAdId());
        }
        assertEquals(List.of("2:m2", "3:m3", "0:none"), dispatched);
        List<String> uploaded = new ArrayList<>();
        for (TrackingUploader upload : TrackingUploader.getUploaded()) {
            uploaded.add(upload.getMode() + ":" + upload.getEntries().get(0).adObject.getAdId() + ":" + upload.getConfig());
        }
        // Mode 2 both uploads and dispatches, mode 1 only uploads, and mode 3 only dispatches.
        assertEquals(List.of("2:m2:{\"interval\":30}", "1:m1:{\"interval\":30}"), uploaded);
        // a positive cache time is kept
        assertEquals(1700000000000L, started.get(0).getEntries().get(0).timestamp);
    }

    /**
     * Registers a new strategy under APP_ID and returns it so the test can change it afterwards.
     */
    private AppStrategy appStrategy(int dispatchMode) {
        AppStrategy strategy = new AppStrategy();
        strategy.setDispatchMode(dispatchMode);
        AppStrategyManager.getInstance(context).setAppStrategy(APP_ID, strategy);
        return strategy;
    }

    /**
     * Every unit group is marked as bidding. The ecpm goes to setPriceInfo and is not the price
     * the bid results use.
     */
    private static UnitGroup unitGroup(int networkFirmId, double ecpm, UnitGroupInfo biddingInfo) {
        UnitGroup unitGroup = new UnitGroup();
        unitGroup.setNetworkFirmId(networkFirmId);
        unitGroup.setPriceInfo(ecpm);
        unitGroup.setBidding(true);
        unitGroup.setBiddingInfo(biddingInfo);
        return unitGroup;
    }

    /** The ad the unit group's adapter holds for the placement. */
    private static void cached(UnitGroup unitGroup, boolean valid) {
        CachedAd.Adapter adapter = new CachedAd.Adapter();
        adapter.setUnitGroupInfo(unitGroup);
        CachedAd cachedAd = new CachedAd();
        // false marks the ad invalid, which keeps its unit group from getting a loss result, as
        // expired shows.
        cachedAd.setValid(valid);
        cachedAd.setAdapter(adapter);
        AdSourceCache adSourceCache = new AdSourceCache();
        adSourceCache.setCachedAd(cachedAd);
        AdRouter.getInstance().putAdSourceCache(PLACEMENT, unitGroup, adSourceCache);
    }

    /**
     * Every impression is put on PLACEMENT, the placement whose strategy and caches the tests set
     * up.
     */
    private static AdImpression impression(String adId, String adSourceId) {
        AdImpression impression = new AdImpression();
        impression.setAdId(adId);
        impression.setAdSourceId(adSourceId);
        impression.setPlacementId(PLACEMENT);
        return impression;
    }

    /**
     * A plain AdObject with no source or placement, used where the dispatch mode, not filtering,
     * is under test.
     */
    private static AdObject ad(String adId) {
        AdObject ad = new AdObject();
        ad.setAdId(adId);
        return ad;
    }

    /** Waits (real time, TaskManager's thread) until the list holds that many items. */
    private static <T> List<T> await(Supplier<List<T>> list, int size) {
        // Up to 500 tries 20 ms apart, about 10 seconds. The exact size is asserted afterwards, so
        // a list that grows past size also fails.
        for (int i = 0; i < 500 && list.get().size() < size; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        List<T> now = list.get();
        assertEquals(size, now.size());
        return now;
    }
}
