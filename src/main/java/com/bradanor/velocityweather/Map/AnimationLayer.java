package com.bradanor.velocityweather.Map;

import com.bradanor.velocityweather.Map.Animation.Animation;

/**
 * A layer that takes part in the map's animation: WeatherMap asks each one for its animation.
 */
public abstract class AnimationLayer extends Layer {
    protected boolean animated;
    /**
     * Minutes between two frames.
     */
    protected float timestep;

    /**
     * @return a new animation for the current view, or null when the layer does not animate
     */
    public abstract Animation getAnimation();
}
