/*
 * Every request goes through send, which signs the URL with a fresh signature and queues the call
 * on OkHttp. send then posts the parsed JSON answer, or the error, to the main thread. Any answer
 * that carries subscription_id is taken as the device record by takeDevice, which updates the
 * subscription id, the activation flag and the location count, and stores the id. A 404 that names
 * an unknown device clears them. The subscription id and push token are kept in SharedPreferences
 * and restored by load, and the device-scoped calls fail at once while no id is held.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Client.Credential;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSAlertsLocationModel;
import com.sybemex.forecastsdk.models.BSSubscription;
import com.sybemex.forecastsdk.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the alerts server (paths and JSON in the wire notes, "Alerts server"): registers the
 * device and keeps its subscription id, activates alerts, lists alert types and keeps the device's
 * locations with their subscriptions. Requests are signed with the app key and shared secret;
 * answers are delivered on the main thread.
 */
public class ServerApi {
    private static final String TAG = "ServerApi";
    private static final String PREFS = "com.sybemex.forecastsdk.alerts";
    /**
     * Media type given to every request body that send builds, the empty placeholder body
     * included.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static ServerApi instance;

    /**
     * One client shared by every call.
     */
    private final OkHttpClient http = new OkHttpClient();
    /**
     * Posts results back to the main thread, so fields changed in result callbacks and the
     * callers' handlers run on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Both are set from outside this class; usingAlerts and the request signature depend on them.
     */
    String appKey;
    String sharedSecret;
    /**
     * Held only in memory, unlike the token and subscription id, which load restores from
     * preferences.
     */
    private String accessKey;
    private String deviceToken;
    private String subscriptionId;
    /**
     * Not persisted and only written by takeDevice, so it is false at each process start until a
     * device record arrives.
     */
    private boolean alertsActive;
    /** Locations the server holds for this device, from its last device record; -1 if unknown. */
    private int serverLocationCount = -1;

    public static synchronized ServerApi getInstance() {
        if (instance == null) instance = new ServerApi();
        return instance;
    }

    /**
     * All three must be set and the host non-empty; ping checks this and does nothing otherwise.
     */
    public boolean usingAlerts() {
        String host = BaronForecast.getInstance().alertsHost;
        return appKey != null && sharedSecret != null && host != null && !host.isEmpty();
    }

    public boolean usingVelocity() {
        return !SDKConfiguration.getSharedAccessKey().isEmpty();
    }

    /**
     * Without this call, a restarted process holds no subscription id, and every device-scoped
     * call fails with "device not registered". If no app context is known yet, both values stay
     * null.
     */
    public void load() {
        SharedPreferences prefs = prefs();
        if (prefs == null) return;
        subscriptionId = prefs.getString("subscriptionId", null);
        deviceToken = prefs.getString("deviceToken", null);
    }

    public boolean hasSubscriptionId() {
        return subscriptionId != null;
    }

    /** True once the server confirmed activation in this process. */
    public boolean isAlertsActive() {
        return alertsActive;
    }

    /** Gets the push token; a changed token is sent to the server if the device is registered. */
    public void generateDeviceToken(final CompletionHandler complete) {
        // The Firebase task completes on the main thread, and complete is called exactly once,
        // either with the task's exception or after the token is stored.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                complete.onFailure(task.getException());
                return;
            }
            // A stored token of null, as on first run, counts as changed. The token is sent to the
            // server only when the device already has a subscription id; otherwise register
            // carries it later.
            boolean changed = !task.getResult().equals(deviceToken);
            setDeviceToken(task.getResult());
            if (changed && hasSubscriptionId()) ping();
            complete.onSuccess();
        });
    }

    void setDeviceToken(String token) {
        deviceToken = token;
        SharedPreferences prefs = prefs();
        // Applied asynchronously; the in-memory field is already updated for later calls.
        if (prefs != null) prefs.edit().putString("deviceToken", token).apply();
    }

    /** The device's access key, told to the server at registration (its secret stays with the app). */
    void setAccessKey(String key) {
        accessKey = key;
    }

    /** Registers the device and keeps the subscription id the server gives it. */
    public void register(final CompletionHandler complete) {
        JSONObject body = new JSONObject();
        try {
            // Android's JSONObject.put drops the key when the value is null, so a missing token or
            // access key is left out rather than sent as null. With string values put does not
            // throw, which is why the exception is ignored.
            body.put("token", deviceToken).put("app_name", BaronForecast.getInstance().appName).put("access_key", accessKey);
        } catch (JSONException ignored) {
        }
        // The answer holds subscription_id, so send hands it to takeDevice before complete runs.
        send("POST", "/devices", body, handler(complete));
    }

    public void activate(final PostCompletionHandler complete) {
        if (!hasSubscriptionId()) {
            fail(complete, new IllegalStateException("device not registered"));
            return;
        }
        // No body is given, so send attaches an empty JSON body, which OkHttp requires for POST.
        // isAlertsActive changes only if the answer is a device record containing subscription_id.
        send("POST", "/devices/" + subscriptionId + "/activate", null, complete);
    }

    /** Sends the current push token to the server, if registered. */
    void ping() {
        if (!usingAlerts() || !hasSubscriptionId()) return;
        JSONObject body = new JSONObject();
        try {
            body.put("token", deviceToken);
        } catch (JSONException ignored) {
        }
        // Fire-and-forget: with a null handler, failures are only logged by send.
        send("PUT", "/devices/" + subscriptionId, body, null);
    }

    void updateAccessKeys(final String key, final CompletionHandler complete) {
        if (!hasSubscriptionId()) {
            setAccessKey(key);
            // Unregistered: the key is only stored, to be sent by a later register. The success is
            // still posted, so complete runs later on the main thread, as it would after a
            // request.
            main.post(complete::onSuccess);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("access_key", key);
        } catch (JSONException ignored) {
        }
        // When registered, the local key is replaced only after the server accepts it, so a failed
        // PUT keeps the old key.
        send("PUT", "/devices/" + subscriptionId, body, handler(new CompletionHandler() {
            public void onSuccess() {
                setAccessKey(key);
                complete.onSuccess();
            }

            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        }));
    }

    int getServerLocationCount() {
        return serverLocationCount;
    }

    public void getAlertTypes(PostCompletionHandler complete) {
        send("GET", "/alert-types", null, complete);
    }

    /** Answers {"locations": [record, ...]}. */
    public void getLocations(final PostCompletionHandler complete) {
        if (!hasSubscriptionId()) {
            fail(complete, new IllegalStateException("device not registered"));
            return;
        }
        // Caches the array length as the server's location count. If "locations" is missing,
        // getJSONArray throws, and wrap turns that into onFailure instead of onSuccess.
        send("GET", "/devices/" + subscriptionId + "/locations", null, wrap(complete, json -> serverLocationCount = json.getJSONArray("locations").length()));
    }

    /**
     * Answers {"alerts": [{"id", "event", "color", "issued", "expires", "location_id", "location_name"}, ...]}:
     * the alerts now in force at the device's locations, newest first.
     */
    public void getAlerts(final PostCompletionHandler complete) {
        if (!hasSubscriptionId()) {
            fail(complete, new IllegalStateException("device not registered"));
            return;
        }
        send("GET", "/devices/" + subscriptionId + "/alerts", null, complete);
    }

    /** Creates the location on the server; answers its record with the new "id". */
    public void createLocation(BSAlertsLocationModel location, PostCompletionHandler complete) {
        // Adds one only when the count is known: -1 stays -1, and 3 becomes 4.
        locationRequest("POST", "", location, wrap(complete, json -> serverLocationCount += serverLocationCount >= 0 ? 1 : 0));
    }

    /** Replaces the location's record, subscriptions included, on the server. */
    public void updateLocation(BSAlertsLocationModel location, PostCompletionHandler complete) {
        locationRequest("PUT", "/" + location.getUuid(), location, complete);
    }

    public void deleteLocation(String uuid, CompletionHandler complete) {
        if (!hasSubscriptionId()) {
            // handler wraps complete first so the shared fail path can be used; complete must be
            // non-null.
            fail(handler(complete), new IllegalStateException("device not registered"));
            return;
        }
        send("DELETE", "/devices/" + subscriptionId + "/locations/" + uuid, null,
                wrap(handler(complete), json -> serverLocationCount -= serverLocationCount > 0 ? 1 : 0));
    }

    private void locationRequest(String method, String suffix, BSAlertsLocationModel location, PostCompletionHandler complete) {
        if (!hasSubscriptionId()) {
            fail(complete, new IllegalStateException("device not registered"));
            return;
        }
        JSONObject record;
        try {
            JSONArray subscriptions = new JSONArray();
            // Only subscribed codes are sent, so an unsubscribed type is absent from the record
            // rather than marked false.
            for (BSSubscription subscription : location.getSubscriptions()) {
                if (subscription.isSubscribed()) subscriptions.put(subscription.getCode());
            }
            // A GeoJSON point with longitude first, for example latitude 40 and longitude -105
            // give coordinates [-105, 40]. It is sent as a JSON string in location_value, not as a
            // nested object.
            JSONObject point = new JSONObject().put("type", "Point")
                    .put("coordinates", new JSONArray().put(location.getLongitude()).put(location.getLatitude()));
            record = new JSONObject().put("name", location.getNickName()).put("actual_name", location.getActualName())
                    .put("location_value", point.toString())
                    .put("time_zone", location.getTimezone() != null ? location.getTimezone().getID() : null)
                    .put("device_location", location.isDeviceLocation()).put("subscriptions", subscriptions);
        } catch (JSONException e) {
            // Reported on the main thread like every other failure, and nothing is sent.
            fail(complete, e);
            return;
        }
        send(method, "/devices/" + subscriptionId + "/locations" + suffix, record, complete);
    }

    /**
     * Lets a caller apply an update to the answer that may throw JSONException, which wrap then
     * reports as a failure.
     */
    private interface Step {
        void apply(JSONObject json) throws JSONException;
    }

    /** Applies the step to a successful answer before handing it on. */
    private PostCompletionHandler wrap(final PostCompletionHandler complete, final Step step) {
        return new PostCompletionHandler() {
            public void onSuccess(JSONObject json) {
                try {
                    // Runs on the main thread, because send posts onSuccess there. complete is
                    // told of success only if the step finished without error.
                    step.apply(json);
                } catch (JSONException e) {
                    onFailure(e);
                    return;
                }
                if (complete != null) complete.onSuccess(json);
            }

            public void onFailure(Throwable error) {
                if (complete != null) complete.onFailure(error);
            }
        };
    }

    /**
     * Drops the JSON so void-result callers can use send. complete is called without a null check.
     */
    private static PostCompletionHandler handler(final CompletionHandler complete) {
        return new PostCompletionHandler() {
            public void onSuccess(JSONObject json) {
                complete.onSuccess();
            }

            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        };
    }

    /**
     * Keeps what a device record says: subscription id, activation and the server's location count.
     * An empty record (the server does not know the device) forgets them, so the next startup registers again.
     */
    private void takeDevice(JSONObject device) {
        // optString and optInt fall back to null and -1, so an empty record clears the id and
        // marks the count as unknown.
        subscriptionId = device.optString("subscription_id", null);
        alertsActive = device.optBoolean("active", false);
        serverLocationCount = device.optInt("location_count", -1);
        SharedPreferences prefs = prefs();
        // Android treats putString with null as removing the key, so the stored id is cleared too.
        if (prefs != null) prefs.edit().putString("subscriptionId", subscriptionId).apply();
    }

    private void send(String method, String path, JSONObject body, final PostCompletionHandler complete) {
        final Request request;
        try {
            // A new signature, with its ts value, is computed for each request from appKey and
            // sharedSecret.
            Credential.BaronSignature signature = new Credential().getBaronSignature(appKey, sharedSecret);
            HttpUrl url = HttpUrl.get(BaronForecast.getInstance().alertsHost + path).newBuilder()
                    .addQueryParameter("app_key", appKey).addQueryParameter("ts", String.valueOf(signature.getTs()))
                    .addQueryParameter("sig", signature.getSig()).build();
            // Non-null body: sent as JSON text. Null body with GET or DELETE: no body. Null body
            // with POST or PUT: an empty JSON body, because OkHttp rejects those methods without
            // one.
            RequestBody requestBody = body != null ? RequestBody.create(body.toString(), JSON) : method.equals("GET") || method.equals("DELETE") ? null : RequestBody.create("", JSON);
            request = new Request.Builder().url(url).method(method, requestBody).build();
        } catch (Exception e) {
            fail(complete, e);
            return;
        }
        http.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Logger.eLog(TAG, method + " " + path + " failed", e, null);
                fail(complete, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // try-with-resources closes the response, and the body is read only once, into
                // text.
                try (Response r = response) {
                    String text = r.body() != null ? r.body().string() : "";
                    // Clears the device state before the error is thrown below, so the caller
                    // still gets onFailure and later calls see no subscription id.
                    if (r.code() == 404 && text.contains("unknown device")) main.post(() -> takeDevice(new JSONObject()));
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code() + ": " + text);
                    // A successful answer must be a JSON object; anything else throws and is
                    // reported as a failure.
                    JSONObject json = new JSONObject(text);
                    main.post(() -> {
                        // Runs before complete so the handler already sees the updated
                        // subscription id and state.
                        if (json.has("subscription_id")) takeDevice(json);
                        if (complete != null) complete.onSuccess(json);
                    });
                } catch (Exception e) {
                    Logger.eLog(TAG, method + " " + path + " failed", e, null);
                    fail(complete, e);
                }
            }
        });
    }

    private void fail(PostCompletionHandler complete, Throwable error) {
        // Always posted, even when called on the main thread, so complete never runs before the
        // calling method returns.
        if (complete != null) main.post(() -> complete.onFailure(error));
    }

    private SharedPreferences prefs() {
        Context context = ApplicationContextManager.getInstance().getAppContext();
        // Null until an app context is known; callers then skip reading or writing preferences.
        return context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }
}
