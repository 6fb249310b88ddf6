package com.bradanor.velocityweather.Map.Animation;

import androidx.annotation.NonNull;

import java.time.ZonedDateTime;
import java.util.List;

/**
 *  Base class for animations driven by AnimationController
 */
public abstract class Animation {

    /**
     * animation needs active data here
     */
    abstract void startAnimation();

    /**
     * animation needs data cleaning here
     */
    abstract void cancelAnimation();

    /**
     * animation need to download frames
     *
     * @return supposed to return count of supported frames
     */
    abstract int prepareFrames(@NonNull List<ZonedDateTime> timeline, @NonNull FrameLoadedListener listener);

    /**
     * start download animation frames
     */
    abstract void prepareAnimation();

    /**
     * adds dates available for animation to the collector
     */
    abstract void collectFrames(@NonNull FrameCollector frameCollector);

    /**
     * animation needs to check frame existance
     *
     * @return whether the frame for the given time is available
     */
    abstract boolean isFrameExist(@NonNull ZonedDateTime time);

    /**
     * animation should apply frame's data (update some animation's image, etc.)
     */
    abstract void updateFrame(@NonNull ZonedDateTime time);

    /**
     * @return time step between two frames
     */
    abstract float getTimestep();

    interface FrameLoadedListener {
        void onFrameLoaded(Animation animation, int count, int total);
    }

    interface FrameCollector {
    }
}
