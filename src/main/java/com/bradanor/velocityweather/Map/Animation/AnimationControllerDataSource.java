package com.bradanor.velocityweather.Map.Animation;

import java.util.List;

/**
 * Gives an AnimationController the animations to play. Asked again on every prepare.
 */
public interface AnimationControllerDataSource {
    List<Animation> getAnimations(AnimationController controller);
}
