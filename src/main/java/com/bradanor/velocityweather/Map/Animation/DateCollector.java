package com.bradanor.velocityweather.Map.Animation;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The frame collector an AnimationController hands to each animation when it builds the timeline.
 */
class DateCollector extends InstancesLoadState implements Animation.FrameCollector {
    DateCollector(List<ZonedDateTime> dates, CountDownLatch latch) {
        super(dates, latch);
    }
}
