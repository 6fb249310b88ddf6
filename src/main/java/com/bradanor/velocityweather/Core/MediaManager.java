/*
 * Process-wide singleton with two separate in-memory caches, one of Bitmap and one of map
 * BitmapDescriptor, each keyed by a string. Entries are only added or replaced, never removed, so
 * they stay for the life of the process.
 */
package com.bradanor.velocityweather.Core;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.BitmapDescriptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Memory caches of bitmaps and map marker icons, keyed by strings such as "Earthquake_5".
 */
public final class MediaManager {
    private static final MediaManager instance = new MediaManager();

    /**
     * ConcurrentHashMap lets threads read and add without locking. It rejects null keys and
     * values, so both arguments of the add methods must be non-null. A second put with the same
     * key replaces the first.
     */
    private final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<>();
    private final Map<String, BitmapDescriptor> bitmapDescriptors = new ConcurrentHashMap<>();

    private MediaManager() {
    }

    @NonNull
    public static MediaManager getInstance() {
        return instance;
    }

    @Nullable
    public Bitmap getBitmapFromCache(@NonNull String key) {
        // Returns null when nothing was added under the key.
        return bitmaps.get(key);
    }

    public void addBitmapToCache(@NonNull String key, @NonNull Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    @Nullable
    public BitmapDescriptor getBitmapDescriptorFromCache(@NonNull String key) {
        return bitmapDescriptors.get(key);
    }

    public void addBitmapDescriptorToCache(@NonNull String key, @NonNull BitmapDescriptor descriptor) {
        bitmapDescriptors.put(key, descriptor);
    }
}
