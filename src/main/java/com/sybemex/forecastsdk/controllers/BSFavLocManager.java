/*
 * Keeps the saved locations in an in-memory copy-on-write list that serves every lookup, and
 * writes the whole list to shared preferences through save after each change. addLocation and
 * remove save before they notify listeners. Server work goes through ServerApi: a registered
 * location is removed locally only after the server deletes it, and mergeLocationsFromServer
 * reconciles the two sets by uuid. The refreshed map, shared by fetchWeatherForLocations and
 * setLocationVisible, limits how often each uuid's weather is refreshed. The list stays empty
 * until load runs with the application context set.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The user's saved locations, in order. They are kept in shared preferences in their Gson JSON form
 * and, when registered, on the alerts server (through ServerApi).
 */
public class BSFavLocManager {
    private static final String TAG = "BSFavLocManager";
    private static final String PREFS = "com.sybemex.forecastsdk.locations";
    /** A location shown again within this time keeps its weather. */
    private static final long VISIBLE_REFRESH_MS = 15 * 60 * 1000L;
    private static BSFavLocManager instance;

    /**
     * Copy-on-write means each loop here iterates a snapshot, so listener callbacks and other
     * threads can add or remove during it without a ConcurrentModificationException.
     */
    private final List<BSLocationModel> locations = new CopyOnWriteArrayList<>();
    private final List<BSFavLocManagerListener> listeners = new CopyOnWriteArrayList<>();
    /** Time of the last weather refresh per uuid. */
    private final Map<String, Long> refreshed = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Set even when reading fails, so hasLoaded means an attempt finished, not that data was read.
     */
    private boolean loaded;

    public static synchronized BSFavLocManager getInstance() {
        if (instance == null) instance = new BSFavLocManager();
        return instance;
    }

    /** Reads the saved locations again. */
    public void load(CompletionHandler complete) {
        Context context = ApplicationContextManager.getInstance().getAppContext();
        try {
            // Clearing first makes load a full reload; without a context the list stays empty and
            // success is still reported.
            locations.clear();
            if (context != null) {
                String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("favorites", "[]");
                // The registered deserializer builds every entry through the
                // BSFavoriteLocationModel constructor that takes a JsonObject. addAll runs only
                // after the whole array has parsed, so a malformed string, which Gson reports as a
                // RuntimeException, leaves the list empty.
                locations.addAll(Arrays.asList(new GsonBuilder().registerTypeAdapter(BSFavoriteLocationModel.class,
                        (JsonDeserializer<BSFavoriteLocationModel>) (json, type, ctx) -> new BSFavoriteLocationModel(json.getAsJsonObject(), ctx))
                        .create().fromJson(saved, BSFavoriteLocationModel[].class)));
            }
            loaded = true;
            complete.onSuccess();
        } catch (RuntimeException e) {
            Logger.eLog(TAG, "cannot read saved locations", e, context);
            loaded = true;
            complete.onFailure(e);
        }
    }

    public boolean hasLoaded() {
        return loaded;
    }

    /** Writes all locations in their Gson JSON form. */
    public synchronized void save() {
        Context context = ApplicationContextManager.getInstance().getAppContext();
        if (context == null) return;
        JsonArray array = new JsonArray();
        // Each model serialises itself, and the whole list is rewritten on every save, so the
        // stored order is the list order.
        for (BSLocationModel location : locations) array.add(location.toJson());
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("favorites", array.toString()).apply();
    }

    /** A new list each call, so callers may change it. */
    public List<BSLocationModel> getLocations() {
        return new ArrayList<>(locations);
    }

    public int countLocations() {
        return locations.size();
    }

    public BSLocationModel getLocationForName(String name) {
        for (BSLocationModel l : locations) {
            // Matches the actual name or the nickname and returns the first hit in list order; a
            // null name throws a NullPointerException.
            if (name.equals(l.getActualName()) || name.equals(l.getNickName())) return l;
        }
        return null;
    }

    public BSLocationModel getLocationForId(String uuid) {
        int index = getLocationIndex(uuid);
        return index < 0 ? null : locations.get(index);
    }

    public int getLocationIndex(String uuid) {
        for (int i = 0; i < locations.size(); i++) {
            // Returns the first index whose uuid equals the argument; a null argument gives -1.
            if (locations.get(i).getUuid().equals(uuid)) return i;
        }
        return -1;
    }

    public void addLocation(BSLocationModel location) {
        // A uuid already in the list is ignored, with no save and no notification.
        if (getLocationIndex(location.getUuid()) >= 0) return;
        locations.add(location);
        save();
        for (BSFavLocManagerListener l : listeners) l.locationAdded(location);
    }

    /**
     * Deletes the location from the alerts server when it is registered there, and from the saved
     * list too when removeLocally is set. A location that was never saved just succeeds.
     */
    public void deleteLocation(final BSLocationModel location, final boolean removeLocally, final CompletionHandler complete) {
        // A location not registered on the server, or any location while alerts are off, skips the
        // network entirely.
        if (!location.isRegisteredOnServer() || !ServerApi.getInstance().usingAlerts()) {
            if (removeLocally) remove(location);
            complete.onSuccess();
            return;
        }
        // Local removal waits for the server. On failure the location stays saved and the error is
        // passed on.
        ServerApi.getInstance().deleteLocation(location.getUuid(), new CompletionHandler() {
            public void onSuccess() {
                if (removeLocally) remove(location);
                complete.onSuccess();
            }

            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });
    }

    private void remove(BSLocationModel location) {
        String uuid = location.getUuid();
        // Matching by identity or by uuid also removes a different object with the same uuid. If
        // nothing matched, there is no save and no notification.
        if (!locations.removeIf(l -> l == location || l.getUuid().equals(uuid))) return;
        save();
        for (BSFavLocManagerListener l : listeners) l.locationDeleted(uuid);
    }

    public void updateLocationOnServer(BSLocationModel location, final CompletionHandler complete) {
        // The record the server returns is dropped, and the local model is not updated from it.
        ServerApi.getInstance().updateLocation(location, new PostCompletionHandler() {
            public void onSuccess(JSONObject record) {
                complete.onSuccess();
            }

            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });
    }

    /** Refreshes the weather of every location and of the shown device location; completes on the main thread. */
    public void fetchWeatherForLocations(final CompletionHandler complete) {
        // A snapshot of the list, so locations added while the refresh runs are not included.
        List<BSWeatherLocationModel> all = new ArrayList<>(locations);
        BSDeviceLocationModel device = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (device != null) all.add(device);
        if (all.isEmpty()) {
            // This early success runs on the calling thread and is not posted to the main thread.
            complete.onSuccess();
            return;
        }
        // Counts outstanding refreshes, so whichever callback finishes last, on any thread, posts
        // completion exactly once. For example, with three locations where the second fails, the
        // count goes 2, 1, 0 and onFailure gets the second's error even though the others
        // succeeded.
        final AtomicInteger left = new AtomicInteger(all.size());
        final AtomicReference<Throwable> firstError = new AtomicReference<>();
        for (BSWeatherLocationModel location : all) {
            // Stamped before the request, so a failed refresh still holds off setLocationVisible
            // for 15 minutes.
            refreshed.put(location.getUuid(), System.currentTimeMillis());
            location.refreshWeatherData(new CompletionHandler() {
                public void onSuccess() {
                    done(null);
                }

                public void onFailure(Throwable error) {
                    done(error);
                }

                private void done(Throwable error) {
                    // compareAndSet keeps only the first error reported.
                    if (error != null) firstError.compareAndSet(null, error);
                    if (left.decrementAndGet() > 0) return;
                    main.post(() -> {
                        if (firstError.get() == null) complete.onSuccess();
                        else complete.onFailure(firstError.get());
                    });
                }
            });
        }
    }

    /** The location now on screen: its weather is refreshed unless that was done lately. */
    public void setLocationVisible(BSLocationModel location) {
        if (location == null) return;
        Long last = refreshed.get(location.getUuid());
        // For example, a refresh 10 minutes ago gives 600000 < 900000, so it is skipped; 20
        // minutes ago, the weather is refreshed and the time stamped again.
        if (last != null && System.currentTimeMillis() - last < VISIBLE_REFRESH_MS) return;
        refreshed.put(location.getUuid(), System.currentTimeMillis());
        location.refreshWeatherData(null);
    }

    /** True when the alerts server holds another number of this device's locations than are saved here. */
    public boolean hasLocationCountMismatch() {
        int onServer = ServerApi.getInstance().getServerLocationCount();
        // A negative server count is never reported as a mismatch.
        if (onServer < 0) return false;
        int registered = 0;
        for (BSLocationModel l : locations) if (l.isRegisteredOnServer()) registered++;
        BSDeviceLocationModel device = BSDeviceManager.getInstance().model();
        // A registered device location counts too: 2 registered favourites plus a registered
        // device location against a server count of 3 gives no mismatch.
        if (device != null && device.isRegisteredOnServer()) registered++;
        return registered != onServer;
    }

    /**
     * Adds the server's locations missing here (device-location records aside), and unregisters the
     * ones here that the server no longer has.
     */
    public void mergeLocationsFromServer(final Context context, final CompletionHandler complete) {
        ServerApi.getInstance().getLocations(new PostCompletionHandler() {
            public void onSuccess(JSONObject json) {
                try {
                    JSONArray records = json.getJSONArray("locations");
                    Set<String> ids = new HashSet<>();
                    BSDeviceLocationModel device = BSDeviceManager.getInstance().model();
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.getJSONObject(i);
                        String id = record.getString("id");
                        ids.add(id);
                        // Skips records already here, records flagged device_location and the
                        // device's own uuid, so the device location never becomes a favourite.
                        if (getLocationIndex(id) >= 0 || record.optBoolean("device_location") || (device != null && id.equals(device.getUuid()))) continue;
                        BSFavoriteLocationModel location = new BSFavoriteLocationModel(0.0, 0.0);
                        location.updateWithData(record);
                        // Each null field in the record is filled from the model instead: a null
                        // actual_name geocodes a name, and a null time_zone geocodes the timezone.
                        if (record.isNull("actual_name")) location.geocodeName(true, context);
                        else location.setActualName(record.getString("actual_name"));
                        location.setNickName(record.isNull("name") ? null : record.getString("name"));
                        if (record.isNull("time_zone")) location.geocodeTimezone();
                        else location.setTimezone(TimeZone.getTimeZone(record.getString("time_zone")));
                        // addLocation saves and notifies for each new record, and the save at the
                        // end also writes the uuid changes below.
                        addLocation(location);
                    }
                    // Locations registered here but missing from the server reply are kept locally
                    // and given a new random uuid by setUuidToRandomDefault.
                    for (BSLocationModel l : locations) if (l.isRegisteredOnServer() && !ids.contains(l.getUuid())) l.setUuidToRandomDefault();
                    if (device != null && device.isRegisteredOnServer() && !ids.contains(device.getUuid())) {
                        device.setUuidToRandomDefault();
                        // BSDeviceManager stores the device model, so its uuid change needs that
                        // manager's save.
                        BSDeviceManager.getInstance().save();
                    }
                    save();
                    complete.onSuccess();
                } catch (JSONException e) {
                    complete.onFailure(e);
                }
            }

            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });
    }

    /** Tells the listeners that the user tapped an alert of the location. */
    public void alertTapped(BSWeatherLocationModel location) {
        // Only BSLocationModel instances reach listeners; other weather models are ignored.
        if (!(location instanceof BSLocationModel)) return;
        for (BSFavLocManagerListener l : listeners) l.alertTappedForLocation((BSLocationModel) location);
    }

    public void addLocationChangeListener(BSFavLocManagerListener listener) {
        // A listener already registered is not added again, so it is told once per event.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeLocationChangeListener(BSFavLocManagerListener listener) {
        listeners.remove(listener);
    }
}
