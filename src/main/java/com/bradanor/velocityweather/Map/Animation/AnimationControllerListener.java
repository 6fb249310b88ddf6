package com.bradanor.velocityweather.Map.Animation;

import java.time.ZonedDateTime;

/**
 * Events of an AnimationController, all on the main thread.
 */
public interface AnimationControllerListener {
    void onAnimationPrepare(AnimationController controller);

    void onAnimationLoadingStart(AnimationController controller);

    void onAnimationLoadingProgressChanged(AnimationController controller, int loaded, int total);

    void onAnimationLoadingFinish(AnimationController controller);

    void onAnimationStart(AnimationController controller);

    /**
     * @param percent position of the frame in the timeline, 0-100
     */
    void onAnimationProgressChanged(AnimationController controller, ZonedDateTime time, int percent);

    void onAnimationStop(AnimationController controller);
}
