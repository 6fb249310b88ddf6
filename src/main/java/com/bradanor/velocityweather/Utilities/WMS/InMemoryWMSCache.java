/*
 * Keeps encoded frame images in a concurrent map keyed by an instance and map rectangle pair;
 * entries stay until flush clears them.
 */
package com.bradanor.velocityweather.Utilities.WMS;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Utilities.MapHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A {@link WMSCache} in memory, safe to use from several threads.
 */
public class InMemoryWMSCache implements WMSCache
{

    /**
     * List keys compare their elements in order, so a rectangle with equal corners and image size
     * hits the same entry even if its display frame differs.
     */
    private final Map<List<Object>, byte[]> frames = new ConcurrentHashMap<>();

    @Nullable
    @Override
    public byte[] get(@Nullable ProductInstance instance, @NonNull MapHelper.WMSMapRect mapRect)
    {
        return instance == null ? null : frames.get(Arrays.asList(instance, mapRect));
    }

    @Override
    public void put(@NonNull ProductInstance instance, @NonNull MapHelper.WMSMapRect mapRect, @NonNull byte[] data)
    {
        frames.put(Arrays.asList(instance, mapRect), data);
    }

    @Override
    public void flush()
    {
        frames.clear();
    }

}
