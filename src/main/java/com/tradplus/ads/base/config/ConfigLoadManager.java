/*
 * Keeps one ConfigResponse per ad unit id in an in-memory map behind an eagerly created singleton;
 * saving under an existing id replaces the earlier response.
 */
package com.tradplus.ads.base.config;

import com.tradplus.ads.base.network.response.ConfigResponse;

import java.util.HashMap;
import java.util.Map;

public class ConfigLoadManager {

    private static final ConfigLoadManager sInstance = new ConfigLoadManager();

    private final Map<String, ConfigResponse> mConfigResponseMap = new HashMap<>();

    public static ConfigLoadManager getInstance() {
        return sInstance;
    }

    public void saveLocalConfigResponse(String adunitid, ConfigResponse configResponse) {
        mConfigResponseMap.put(adunitid, configResponse);
    }

    public ConfigResponse getLocalConfigResponse(String adunitid) {
        // Returns null for an id that was never saved.
        return mConfigResponseMap.get(adunitid);
    }
}
