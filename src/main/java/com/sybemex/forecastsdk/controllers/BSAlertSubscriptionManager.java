/*
 * Holds the alert types as one JSONArray that is also cached in shared preferences. load restores
 * the cached copy, and loadSubscriptionsFromServer replaces it from ServerApi and writes it back.
 * getSubscriptions turns its object entries into BSSubscription models. Counts and lists reflect
 * whichever of these last set the array.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSSubscription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The alert types a location can subscribe to, as the alerts server lists them; kept in shared
 * preferences.
 */
public class BSAlertSubscriptionManager {
    private static final String PREFS = "com.sybemex.forecastsdk.alerts";
    private static BSAlertSubscriptionManager instance;
    /**
     * The array starts empty, so counts and lists work before load; load and the server fetch each
     * replace the whole array and never merge.
     */
    private JSONArray alertTypes = new JSONArray();

    public static synchronized BSAlertSubscriptionManager getInstance() {
        if (instance == null) instance = new BSAlertSubscriptionManager();
        return instance;
    }

    public void load() {
        Context context = ApplicationContextManager.getInstance().getAppContext();
        if (context == null) return;
        try {
            // The default "[]" gives an empty list when nothing is cached, and unparsable cached
            // text also falls back to an empty array.
            alertTypes = new JSONArray(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("alertTypes", "[]"));
        } catch (JSONException e) {
            alertTypes = new JSONArray();
        }
    }

    public int countSubscriptions() {
        return alertTypes.length();
    }

    public void loadSubscriptionsFromServer(final CompletionHandler complete) {
        ServerApi.getInstance().getAlertTypes(new PostCompletionHandler() {
            public void onSuccess(JSONObject json) {
                try {
                    // getJSONArray throws before the assignment, so a reply without an alert_types
                    // array keeps the old types, leaves the cache alone and reports failure.
                    alertTypes = json.getJSONArray("alert_types");
                } catch (JSONException e) {
                    complete.onFailure(e);
                    return;
                }
                Context context = ApplicationContextManager.getInstance().getAppContext();
                // Without a context the new types are still used in memory but are not cached, and
                // success is still reported.
                if (context != null) context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alertTypes", alertTypes.toString()).apply();
                complete.onSuccess();
            }

            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });
    }

    /** New objects on each call, so callers may change them. */
    public List<BSSubscription> getSubscriptions() {
        List<BSSubscription> subscriptions = new ArrayList<>();
        for (int i = 0; i < alertTypes.length(); i++) {
            // optJSONObject returns null for entries that are not objects, so those are skipped;
            // the list can be shorter than countSubscriptions.
            JSONObject type = alertTypes.optJSONObject(i);
            if (type != null) subscriptions.add(new BSSubscription(type));
        }
        return subscriptions;
    }
}
