/*
 * Writes debug messages to Logcat under one fixed tag.
 */
package com.tradplus.ads.common.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "AdsLoad";

    public static void tpDebugLoad(String msg) {
        Log.d(TAG, msg);
    }
}
