/*
 * An eagerly created singleton that wraps Firebase Analytics. Each public method puts its one
 * argument into a Bundle under a fixed key and logs it under a fixed event name through log.
 */
package com.vallavio.android.flashcards.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallavio.android.flashcards.FlashCardsApplication;

/**
 * Reports the app's events to analytics.
 */
public class AnalyticsUtil {
    private static final AnalyticsUtil ourInstance = new AnalyticsUtil();

    public static AnalyticsUtil getInstance() {
        return ourInstance;
    }

    private AnalyticsUtil() {
    }

    public void logPurchaseClick(String product) {
        Bundle params = new Bundle();
        params.putString("product", product);
        log("purchase_click", params);
    }

    public void logGameStart(int setType) {
        Bundle params = new Bundle();
        params.putInt("set_type", setType);
        log("game_start", params);
    }

    private void log(String event, Bundle params) {
        // The application instance is passed as the context, so no activity is held.
        FirebaseAnalytics.getInstance(FlashCardsApplication.getInstance()).logEvent(event, params);
    }
}
