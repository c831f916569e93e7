/*
 * Plain data holder for an ad-unit-level count limit and, in WaterfallBean, the placement id by
 * which the cache code tells ad sources apart.
 */
package com.tradplus.ads.base.network.response;

public class ConfigResponse {

    // LOS 失败次数上限
    private int price_strategy_times;

    public int getPrice_strategy_times() {
        return price_strategy_times;
    }

    public void setPrice_strategy_times(int price_strategy_times) {
        this.price_strategy_times = price_strategy_times;
    }

    public static class WaterfallBean {

        /**
         * Compared with aspid.equals() in AdCacheManager.removeAdsCache, so a null id here never
         * matches.
         */
        private String adsource_placement_id;

        public String getAdsource_placement_id() {
            return adsource_placement_id;
        }

        public void setAdsource_placement_id(String adsource_placement_id) {
            this.adsource_placement_id = adsource_placement_id;
        }
    }
}
