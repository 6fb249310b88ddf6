package com.bradanor.velocityweather.Map;

import androidx.annotation.FloatRange;

/**
 * Options every layer is added with (see WeatherMap.addLayer). Subclasses add their own.
 */
public class LayerOptions {
    private int maxAge;
    private float opacity = 1;
    private float zIndex = Layer.MIN_ZINDEX + 0.5f;
    private boolean useInfoWindow;

    /**
     * @param maxAge the oldest data to show, in hours before now; 0 for no limit
     */
    public LayerOptions maxAge(int maxAge) {
        this.maxAge = maxAge;
        return this;
    }

    public LayerOptions opacity(@FloatRange(from = 0, to = 1) float opacity) {
        this.opacity = opacity;
        return this;
    }

    public LayerOptions zIndex(@FloatRange(from = 0, to = 1000) float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public LayerOptions useInfoWindow(boolean useInfoWindow) {
        this.useInfoWindow = useInfoWindow;
        return this;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public float getOpacity() {
        return opacity;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isUseInfoWindow() {
        return useInfoWindow;
    }
}
