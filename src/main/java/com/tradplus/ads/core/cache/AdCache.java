/*
 * Wraps the waterfall entry of one cached ad; AdCacheManager reads its placement id to find all
 * ads of one source.
 */
package com.tradplus.ads.core.cache;

import com.tradplus.ads.base.network.response.ConfigResponse;

public class AdCache {

    private final ConfigResponse.WaterfallBean mConfigBean;

    public AdCache(ConfigResponse.WaterfallBean configBean) {
        mConfigBean = configBean;
    }

    public ConfigResponse.WaterfallBean getConfigBean() {
        return mConfigBean;
    }
}
