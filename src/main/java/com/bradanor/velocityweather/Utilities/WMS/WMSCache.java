package com.bradanor.velocityweather.Utilities.WMS;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Utilities.MapHelper;

/**
 * Encoded WMS frame images, keyed by product instance and map rectangle.
 */
public interface WMSCache
{

    /**
     * @return the stored image, or null if there is none or the instance is null
     */
    @Nullable
    byte[] get(@Nullable ProductInstance instance, @NonNull MapHelper.WMSMapRect mapRect);

    void put(@NonNull ProductInstance instance, @NonNull MapHelper.WMSMapRect mapRect, @NonNull byte[] data);

    /** Removes every image. */
    void flush();

}
