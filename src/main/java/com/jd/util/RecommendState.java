package com.jd.util;

/**
 * When the user last recommended the app (PayCheck).
 */
public class RecommendState {
    public static void markRecommended() {
        GrantUtil.getPreferences().edit().putLong("Recommended", System.currentTimeMillis()).apply();
    }
}
