package com.bradanor.velocityweather.Map.Animation;

import android.graphics.Bitmap;

import com.bradanor.velocityweather.Utilities.MapHelper;

/**
 * Shows the frames of a WMSAnimation, on the main thread.
 */
public interface WMSAnimationDelegate {
    void prepareAnimation(MapHelper.WMSMapRect mapRect);

    void startAnimation();

    void stopAnimation();

    /**
     * @param bitmap the decoded frame, or null when the frame has no image
     */
    void updateFrame(Animation animation, Bitmap bitmap);
}
