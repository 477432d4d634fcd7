package com.syteto.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the ads switch that the house-ads settings answer sets. Ads stay off until that answer
 * turns them on.
 */
public class ConnectivityHelper {

    private static final String KEY_ADS_ENABLED = "ads_enabled";

    private final SharedPreferences preferences;

    private ConnectivityHelper(Context context) {
        preferences = context.getSharedPreferences("connectivity", Context.MODE_PRIVATE);
    }

    public static ConnectivityHelper getInstance(Context context) {
        return new ConnectivityHelper(context);
    }

    public boolean isAdsEnabled() {
        return preferences.getBoolean(KEY_ADS_ENABLED, false);
    }

    public void setAdsEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_ADS_ENABLED, enabled).apply();
    }
}
