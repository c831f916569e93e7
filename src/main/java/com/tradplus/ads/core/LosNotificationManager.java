/*
 * Counts, for each ad unit and ad source pair, the loss notifications received while that source
 * has a cached waterfall ad, keeping the counts in a static in-memory map under "adunitid_aspid"
 * keys. When a count would reach the limit from the unit's local config, handleLosNotification
 * saves the reported price to shared preferences, resets the count and evicts that source's cache.
 * Displaying or removing the cache also resets the count, so only losses since the last reset add
 * up. getStoredPrice later reads the saved price once and deletes it.
 */
package com.tradplus.ads.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.common.SPUtil;
import com.tradplus.ads.base.config.ConfigLoadManager;
import com.tradplus.ads.base.network.response.ConfigResponse;
import com.tradplus.ads.common.util.LogUtil;
import com.tradplus.ads.core.cache.AdCache;

import java.util.HashMap;
import java.util.Map;

public class LosNotificationManager {

    private static final String TAG = "LosNotificationManager";
    /**
     * Preferences file for saved loss prices, keyed by the same adunitid_aspid strings as the
     * in-memory counts.
     */
    private static final String SP_NAME_LOS_PRICE = "tp_los_price";
    private static final String SEPARATOR = "_";
    /**
     * Used when the unit has no local config or its price_strategy_times is zero or negative.
     */
    private static final int DEFAULT_LOS_LIMIT = 3;

    // 内存存储失败次数，key = adunitid_aspid, value = 失败次数
    // 存储位置为内存，当有成功展示的情况发生的时候，清除相关缓存的失败次数
    private static final Map<String, Integer> sLosCountMap = new HashMap<>();

    /**
     * 处理 LOS 上报
     * 当失败次数小于 limit 的时候使用内存存储失败次数，
     * 当失败次数大于等于 limit 的时候清空内存失败次数，并且将 price 存进 sp 保存，
     * 并清除对应 adsource 的 cache。
     */
    public static void handleLosNotification(String adunitid, String aspid, Double price) {
        LogUtil.tpDebugLoad("handleLosNotification adunitid == " + adunitid + ",aspid == " + aspid + ",price == " + price);

        Context context = GlobalTradPlus.getInstance().getContext();
        // The context is checked here because the threshold branch passes it to savePrice.
        if (context == null || TextUtils.isEmpty(adunitid) || TextUtils.isEmpty(aspid)) {
            return;
        }
        //获取到缓存的成功的对象
        SparseArray<AdCache> adCaches = AdCacheManager.getInstance().getWaterFallCaches(adunitid);
        if (adCaches == null || adCaches.size() == 0) {
            LogUtil.tpDebugLoad("handleLosNotification adCaches == null or size == 0");
            return;
        }
        //找出相对应的缓存的那个，找不到则记录日志并返回
        AdCache targetCache = null;
        for (int i = 0; i < adCaches.size(); i++) {
            AdCache adCache = adCaches.valueAt(i);
            // Sources are matched by ad source placement id, and the first matching cache is used;
            // a loss for a source with no cached ad is not counted.
            if (adCache != null && adCache.getConfigBean() != null && aspid.equals(adCache.getConfigBean().getAdsource_placement_id())) {
                targetCache = adCache;
                break;
            }
        }
        if (targetCache == null) {
            LogUtil.tpDebugLoad("handleLosNotification targetCache == null for aspid: " + aspid);
            return;
        }

        String cacheKey = generateCacheKey(adunitid, aspid);
        if (TextUtils.isEmpty(cacheKey)) {
            LogUtil.tpDebugLoad("handleLosNotification cacheKey == null");
            return;
        }

        // 从内存中获取当前次数
        int currentCount = getLosCount(context, cacheKey);
        // 从config配置中获取失败次数上限
        int losLimit = getLosLimit(adunitid);
        LogUtil.tpDebugLoad("handleLosNotification currentCount == " + currentCount + ",losLimit ==" + losLimit);
        // With a limit of 3, the first two notifications store 1 and 2, and the third sees 2 + 1 <
        // 3 fail and takes the threshold branch; with a limit of 1, every notification takes it.
        if (currentCount + 1 < losLimit) {
            saveLosCount(context, cacheKey, currentCount + 1);
        } else {
            // 达到阈值
            if (price != null && price > 0) {
                // 保存价格
                savePrice(context, cacheKey, price);
            }

            // The count is reset before eviction, so the next loss starts again from zero.
            saveLosCount(context, cacheKey, 0);
            LogUtil.tpDebugLoad("handleLosNotification removeAdsCache adunitid== " + adunitid + ",aspid ==" + aspid);
            // Eviction happens whether or not a price was saved.
            AdCacheManager.getInstance().removeAdsCache(adunitid, aspid);
            LogUtil.tpDebugLoad("handleLosNotification getReadyAdNum == " + AdCacheManager.getInstance().getReadyAdNum(adunitid));
        }
    }

    /**
     * 在缓存移除时清除内存中的失败计数
     */
    public static void onCacheRemoved(String adunitid, String aspid) {
        if (TextUtils.isEmpty(adunitid) || TextUtils.isEmpty(aspid)) {
            return;
        }
        String cacheKey = generateCacheKey(adunitid, aspid);
        if (!TextUtils.isEmpty(cacheKey)) {
            // Saving zero deletes the map entry rather than storing a zero.
            saveLosCount(null, cacheKey, 0);
        }
    }

    /**
     * 在对应广告成功展示时，清除内存中的失败次数统计
     * @param adunitid 广告位id
     * @param aspid 广告源id
     */
    public static void onCacheUsed(String adunitid, String aspid) {
        // 成功展示后，清除当前广告源的失败次数统计
        if (TextUtils.isEmpty(adunitid) || TextUtils.isEmpty(aspid)) {
            return;
        }
        String cacheKey = generateCacheKey(adunitid, aspid);
        if (!TextUtils.isEmpty(cacheKey)) {
            // Resetting on display means the limit counts losses since the source last showed.
            saveLosCount(null, cacheKey, 0);
        }
    }

    private static String generateCacheKey(String adunitid, String aspid) {
        if (TextUtils.isEmpty(adunitid) || TextUtils.isEmpty(aspid)) {
            return null;
        }
        // For example, unit "u1" and source "s1" give the key "u1_s1".
        return adunitid + SEPARATOR + aspid;
    }

    private static int getLosLimit(String adunitid) {
        ConfigResponse configResponse = ConfigLoadManager.getInstance().getLocalConfigResponse(adunitid);
        // Only a positive configured value replaces the default.
        if (configResponse != null && configResponse.getPrice_strategy_times() > 0) {
            return configResponse.getPrice_strategy_times();
        }
        return DEFAULT_LOS_LIMIT;
    }

    /**
     * 使用内存Map存储失败次数。
     */
    private static int getLosCount(Context context, String cacheKey) {
        if (TextUtils.isEmpty(cacheKey)) {
            return 0;
        }
        Integer count = sLosCountMap.get(cacheKey);
        // A key with no entry counts as zero losses.
        return count != null ? count : 0;
    }

    private static void saveLosCount(Context context, String cacheKey, int count) {
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }
        // 注意: context 参数未使用
        if (count == 0) {
            // Removing on zero keeps the map holding only non-zero counts.
            sLosCountMap.remove(cacheKey);
        } else {
            sLosCountMap.put(cacheKey, count);
        }
    }

    private static void savePrice(Context pContext, String cacheKey, double losPrice) {
        // A null context or empty key makes this return without saving or logging.
        if (pContext == null || TextUtils.isEmpty(cacheKey)) {
            return;
        }
        // The price is narrowed to float, so the value read back may differ slightly from the
        // double that was reported.
        SPUtil.putFloat(pContext, SP_NAME_LOS_PRICE, cacheKey, (float) losPrice);
        LogUtil.tpDebugLoad("savePrice : " + losPrice);
    }

    /**
     * 获取存储的 LOS 价格，用于展示流程。
     * 获取后立即删除，以实现"一次性"使用。
     * @param adunitid 广告位ID
     * @param aspid 广告源ID
     * @return 之前存储的 LOS 价格，如果不存在则返回 0.0
     */
    public static double getStoredPrice(String adunitid, String aspid) {
        Context context = GlobalTradPlus.getInstance().getContext();
        if (context == null || TextUtils.isEmpty(adunitid) || TextUtils.isEmpty(aspid)) {
            return 0;
        }
        String cacheKey = generateCacheKey(adunitid, aspid);
        if (TextUtils.isEmpty(cacheKey)) {
            return 0;
        }
        // The 0f default stands for no saved price; the float is widened to double on return.
        float price = SPUtil.getFloat(context, SP_NAME_LOS_PRICE, cacheKey, 0f);
        // Only a positive value is deleted, so the price can be read back at most once after it is
        // saved.
        if (price > 0) {
            // 使用后立即删除
            SPUtil.delete(context, SP_NAME_LOS_PRICE, cacheKey);
        }
        return price;
    }
}
