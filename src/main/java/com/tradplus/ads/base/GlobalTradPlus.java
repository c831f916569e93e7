/*
 * Holds one process-wide Context, reduced to the application context, behind an eagerly created
 * singleton.
 */
package com.tradplus.ads.base;

import android.content.Context;

public class GlobalTradPlus {

    private static final GlobalTradPlus sInstance = new GlobalTradPlus();

    private Context mContext;

    public static GlobalTradPlus getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    // 只保留 application context
    public void setContext(Context context) {
        // A null argument clears the stored context instead of throwing.
        mContext = context != null ? context.getApplicationContext() : null;
    }
}
