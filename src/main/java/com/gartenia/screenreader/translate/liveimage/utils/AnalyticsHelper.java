package com.gartenia.screenreader.translate.liveimage.utils;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's one analytics helper. Screens log their taps through it to Firebase Analytics.
 */
public class AnalyticsHelper {
    private static AnalyticsHelper analyticsHelper;
    private FirebaseAnalytics firebaseAnalytics;

    private AnalyticsHelper(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    // Called from background tasks too, so the first call is synchronized.
    public static synchronized AnalyticsHelper getAnalyticsHelper(Context context) {
        if (analyticsHelper == null) {
            analyticsHelper = new AnalyticsHelper(context);
        }
        return analyticsHelper;
    }

    public void logTapEvent(String event) {
        firebaseAnalytics.logEvent(event, null);
    }
}
