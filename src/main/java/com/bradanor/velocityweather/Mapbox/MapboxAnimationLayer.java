package com.bradanor.velocityweather.Mapbox;

import com.bradanor.velocityweather.Map.Animation.Animation;

/**
 * A MapboxLayer whose data can be played in time; WeatherMapbox plays the animations of all such
 * layers together.
 */
public abstract class MapboxAnimationLayer extends MapboxLayer {
    protected boolean animated;
    /** Minutes between frames. */
    protected float timestep;

    /**
     * @return the layer's animation, or null when it has none
     */
    public abstract Animation getAnimation();
}
