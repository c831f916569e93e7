/*
 * Static helpers that read, write and remove float values in a named private SharedPreferences
 * file, opening that file through the given Context on every call.
 */
package com.tradplus.ads.base.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    private static SharedPreferences getSharedPreferences(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static void putFloat(Context context, String spName, String key, float value) {
        // apply() updates the in-memory values at once and writes to disk in the background,
        // reporting no failure to the caller.
        getSharedPreferences(context, spName).edit().putFloat(key, value).apply();
    }

    public static float getFloat(Context context, String spName, String key, float defValue) {
        return getSharedPreferences(context, spName).getFloat(key, defValue);
    }

    public static void delete(Context context, String spName, String key) {
        getSharedPreferences(context, spName).edit().remove(key).apply();
    }
}
