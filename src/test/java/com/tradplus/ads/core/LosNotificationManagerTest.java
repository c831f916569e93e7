/*
 * Checks LosNotificationManager through the shared singletons. Each test loads a config and cached
 * ads under fresh unit ids, sends notices and counts how many it takes before the ready-ad count
 * drops. The tests cover the limit, its default, count resets, ignored notices, the stored price
 * and eviction with a missing price.
 */
package com.tradplus.ads.core;

import static com.tradplus.ads.core.LosNotificationManager.getStoredPrice;
import static com.tradplus.ads.core.LosNotificationManager.handleLosNotification;
import static org.junit.Assert.assertEquals;

import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.config.ConfigLoadManager;
import com.tradplus.ads.base.network.response.ConfigResponse;
import com.tradplus.ads.core.cache.AdCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The count map is static: each test uses its own ad unit ids.
@RunWith(RobolectricTestRunner.class)
public class LosNotificationManagerTest {

    private final AdCacheManager cacheManager = AdCacheManager.getInstance();

    @Before
    public void setUp() {
        GlobalTradPlus.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    private void load(String adunitid, int times, String... aspids) {
        ConfigResponse config = new ConfigResponse();
        config.setPrice_strategy_times(times);
        ConfigLoadManager.getInstance().saveLocalConfigResponse(adunitid, config);
        for (String aspid : aspids) {
            ConfigResponse.WaterfallBean bean = new ConfigResponse.WaterfallBean();
            bean.setAdsource_placement_id(aspid);
            // Uses the current count as the next position, so "a", "b", "a" land at 0, 1 and 2.
            cacheManager.addAdsCache(adunitid, cacheManager.getReadyAdNum(adunitid), new AdCache(bean));
        }
    }

    // How many notices it takes to evict aspid's ads
    private int noticesToEvict(String adunitid, String aspid) {
        int ready = cacheManager.getReadyAdNum(adunitid);
        int notices = 0;
        // Stops at the first notice that changes the ready count, or after 10, so a result of 10
        // may mean nothing was evicted.
        while (cacheManager.getReadyAdNum(adunitid) == ready && notices < 10) {
            handleLosNotification(adunitid, aspid, 1.0);
            notices++;
        }
        return notices;
    }

    @Test
    public void limitEvictsThatAdSource() {
        load("u1", 2, "a", "b", "a");
        // Both "a" entries go after the second notice, leaving only "b".
        assertEquals(2, noticesToEvict("u1", "a"));
        assertEquals(1, cacheManager.getReadyAdNum("u1"));
    }

    @Test
    public void storedPriceIsHandedOutOnce() {
        load("u2", 1, "a");
        handleLosNotification("u2", "a", 2.5);
        assertEquals(2.5, getStoredPrice("u2", "a"), 1e-6);
        assertEquals(0, getStoredPrice("u2", "a"), 0);
    }

    @Test
    public void cacheUsedResetsCount() {
        load("u3", 2, "a");
        handleLosNotification("u3", "a", 1.0);
        LosNotificationManager.onCacheUsed("u3", "a");
        // After onCacheUsed the earlier notice no longer counts, so eviction again takes the full
        // 2.
        assertEquals(2, noticesToEvict("u3", "a"));
    }

    @Test
    public void removeAdsCacheResetsCount() {
        load("u4", 2, "a");
        handleLosNotification("u4", "a", 1.0);
        cacheManager.removeAdsCache("u4", "a");
        // A count left over from before the removal would make this take 1 instead of 2.
        load("u4", 2, "a");
        assertEquals(2, noticesToEvict("u4", "a"));
    }

    @Test
    public void limitDefaultsToThree() {
        load("u5", 0, "a");
        // "u6" has no saved config, so both a zero limit and an absent config are expected to give
        // 3.
        cacheManager.addAdsCache("u6", 0, cacheManager.getWaterFallCaches("u5").get(0));
        assertEquals(3, noticesToEvict("u5", "a"));
        assertEquals(3, noticesToEvict("u6", "a"));
    }

    @Test
    public void ignoredNoticesChangeNothing() {
        load("u7", 2, "a");
        // Covers an empty unit id, an empty placement id, an uncached source and a unit with no
        // config or cache; none may remove the cached ad.
        handleLosNotification("u7", "", 1.0);
        handleLosNotification("", "a", 1.0);
        handleLosNotification("u7", "b", 1.0);
        handleLosNotification("u8", "a", 1.0);
        assertEquals(1, cacheManager.getReadyAdNum("u7"));
        // Each still taking the full 2 shows the ignored notices recorded no count.
        load("u7", 2, "b");
        load("u8", 2, "a");
        assertEquals(2, noticesToEvict("u7", "b"));
        assertEquals(2, noticesToEvict("u8", "a"));
    }

    @Test
    public void missingOrNonPositivePriceStillEvicts() {
        load("u9", 1, "a", "b");
        handleLosNotification("u9", "a", null);
        handleLosNotification("u9", "b", 0.0);
        assertEquals(0, cacheManager.getReadyAdNum("u9"));
        // With a limit of 1 both ads are evicted, yet neither price is stored.
        assertEquals(0, getStoredPrice("u9", "a") + getStoredPrice("u9", "b"), 0);
    }
}
