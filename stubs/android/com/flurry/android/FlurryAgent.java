/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent (Flurry cannot be had here). A session starts
 * with Builder.build(context, apiKey); events and sessions go to the log only, nothing is sent.
 * Calls before build are ignored, as in the real agent.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static volatile String apiKey;

    public static final class Builder {
        public void build(Context context, String key) {
            apiKey = key;
            Log.i(TAG, "started with key " + key);
        }
    }

    public static void logEvent(String event, Map<String, String> params) {
        if (apiKey != null) Log.i(TAG, "event " + event + " " + params);
    }

    public static void onStartSession(Context context) {
        if (apiKey != null) Log.i(TAG, "session start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        if (apiKey != null) Log.i(TAG, "session end " + context.getClass().getSimpleName());
    }
}
