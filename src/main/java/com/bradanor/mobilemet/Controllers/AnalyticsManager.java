/*
 * Sends each analytics event through one shared instance to Flurry and, once set up, to Firebase
 * Analytics. Callers set the context and then call setupAnalytics; events logged before that skip
 * Firebase.
 */
package com.bradanor.mobilemet.Controllers;

import android.content.Context;
import android.os.Bundle;

import com.bradanor.mobilemet.R;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's analytics events to Flurry and Firebase Analytics.
 */
public class AnalyticsManager {
    private static final AnalyticsManager instance = new AnalyticsManager();

    private Context context;
    private FirebaseAnalytics firebaseAnalytics;

    public static AnalyticsManager getInstance() {
        return instance;
    }

    /** Starts Flurry with the app's key, unless the user opted out of analytics. */
    public static void initFlurry(Context context, boolean optOut) {
        if (!optOut) {
            new FlurryAgent.Builder().build(context, context.getString(R.string.flurryApiKey));
        }
    }

    public void setContext(Context context) {
        // Keeps the application context, which outlives any activity passed in.
        this.context = context.getApplicationContext();
    }

    public void setupAnalytics() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String name, Bundle params) {
        Map<String, String> flurryParams = new HashMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                // Flurry takes only string values, so each value goes through String.valueOf, and
                // a null value becomes "null".
                flurryParams.put(key, String.valueOf(params.get(key)));
            }
        }
        FlurryAgent.logEvent(name, flurryParams);
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(name, params);
        }
    }
}
