/*
 * Sets up ad unit "unit" with a limit of 2 and two cached ads, "a" at position 0 and "b" at 1. It
 * then sends five notices with rising prices and prints the ready-ad count and the stored price
 * after each one.
 */
package com.tradplus.ads.core;

import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.config.ConfigLoadManager;
import com.tradplus.ads.base.network.response.ConfigResponse;
import com.tradplus.ads.core.cache.AdCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// mvn -B test -Dtest=LosNotificationExample
@RunWith(RobolectricTestRunner.class)
public class LosNotificationExample {

    @Test
    public void run() {
        GlobalTradPlus.getInstance().setContext(RuntimeEnvironment.getApplication());
        ConfigResponse config = new ConfigResponse();
        config.setPrice_strategy_times(2);
        ConfigLoadManager.getInstance().saveLocalConfigResponse("unit", config);
        String[] aspids = {"a", "b"};
        // The loop index doubles as the waterfall position, so the two ads don't overwrite each
        // other.
        for (int i = 0; i < aspids.length; i++) {
            ConfigResponse.WaterfallBean bean = new ConfigResponse.WaterfallBean();
            bean.setAdsource_placement_id(aspids[i]);
            AdCacheManager.getInstance().addAdsCache("unit", i, new AdCache(bean));
        }
        double price = 1.25;
        // Sends "a", an empty id, "a" again, then "b" twice, so each real id gets two notices
        // against the limit of 2.
        for (String aspid : new String[] {"a", "", "a", "b", "b"}) {
            LosNotificationManager.handleLosNotification("unit", aspid, price);
            System.out.println("notice aspid='" + aspid + "' price=" + price
                    + ": ready ads " + AdCacheManager.getInstance().getReadyAdNum("unit")
                    + ", stored price " + LosNotificationManager.getStoredPrice("unit", aspid));
            // The prices run 1.25, 1.75, 2.25, 2.75 and 3.25 across the five notices.
            price += 0.5;
        }
    }
}
