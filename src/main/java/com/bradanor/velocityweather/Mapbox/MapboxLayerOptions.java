package com.bradanor.velocityweather.Mapbox;

import androidx.annotation.FloatRange;

/**
 * Options every MapboxLayer is made with; subclasses set {@link #layerType} and may override the
 * builder methods with their own return type.
 *
 * @param <T> the subclass, returned by the builder methods
 */
public abstract class MapboxLayerOptions<T extends MapboxLayerOptions<T>> {
    protected MapboxLayerType layerType;
    private int maxAge;
    private float opacity = 1;
    private float zIndex = MapboxLayer.MIN_ZINDEX + 0.5f;

    public float getZIndex() {
        return zIndex;
    }

    public float getOpacity() {
        return opacity;
    }

    public MapboxLayerType getLayerType() {
        return layerType;
    }

    /**
     * @return the oldest data to show, in hours (0 = no limit)
     */
    public int getMaxAge() {
        return maxAge;
    }

    @SuppressWarnings("unchecked")
    public T maxAge(int maxAge) {
        this.maxAge = maxAge;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T opacity(@FloatRange(from = 0, to = 1) float opacity) {
        this.opacity = opacity;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T zIndex(@FloatRange(from = 0, to = 1000) float zIndex) {
        this.zIndex = zIndex;
        return (T) this;
    }
}
