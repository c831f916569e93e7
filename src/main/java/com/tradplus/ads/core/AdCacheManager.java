/*
 * Indexes cached ads first by ad unit id, then by waterfall position in a SparseArray, behind an
 * eagerly created singleton. Ads are added by position, removed by placement id and counted per
 * unit. Removal also tells LosNotificationManager about the removed source.
 */
package com.tradplus.ads.core;

import android.util.SparseArray;

import com.tradplus.ads.core.cache.AdCache;

import java.util.HashMap;
import java.util.Map;

public class AdCacheManager {

    private static final AdCacheManager sInstance = new AdCacheManager();

    // key = adunitid, value 的 key 为广告源在瀑布流中的位置
    private final Map<String, SparseArray<AdCache>> mWaterFallCaches = new HashMap<>();

    public static AdCacheManager getInstance() {
        return sInstance;
    }

    public void addAdsCache(String adunitid, int index, AdCache adCache) {
        SparseArray<AdCache> adCaches = mWaterFallCaches.get(adunitid);
        if (adCaches == null) {
            adCaches = new SparseArray<>();
            mWaterFallCaches.put(adunitid, adCaches);
        }
        // Putting at an occupied index replaces the ad already at that position.
        adCaches.put(index, adCache);
    }

    public SparseArray<AdCache> getWaterFallCaches(String adunitid) {
        return mWaterFallCaches.get(adunitid);
    }

    // 移除该广告源的缓存，并清除其失败次数
    public void removeAdsCache(String adunitid, String aspid) {
        SparseArray<AdCache> adCaches = mWaterFallCaches.get(adunitid);
        if (adCaches != null) {
            // Walks from the end, so removing an entry leaves the indices still to visit
            // unchanged.
            for (int i = adCaches.size() - 1; i >= 0; i--) {
                AdCache adCache = adCaches.valueAt(i);
                // Every entry with a matching placement id is removed, not only the first; entries
                // without a bean are kept.
                if (adCache != null && adCache.getConfigBean() != null && aspid.equals(adCache.getConfigBean().getAdsource_placement_id())) {
                    adCaches.removeAt(i);
                }
            }
        }
        // Runs even when the unit has no cached ads.
        LosNotificationManager.onCacheRemoved(adunitid, aspid);
    }

    public int getReadyAdNum(String adunitid) {
        SparseArray<AdCache> adCaches = mWaterFallCaches.get(adunitid);
        return adCaches != null ? adCaches.size() : 0;
    }
}
