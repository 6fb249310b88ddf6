package com.bradanor.velocityweather.Map.Animation;

import java.time.ZonedDateTime;
import java.util.AbstractList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Where an animation puts the dates of its frames while the timeline is collected: the dates are
 * added first, then the latch is counted down once, on success and on failure alike. Animations
 * report from different threads into one list, so dates adds to it under the list's own lock.
 */
class InstancesLoadState {
    final List<ZonedDateTime> dates;
    final CountDownLatch latch;

    InstancesLoadState(List<ZonedDateTime> dates, CountDownLatch latch) {
        this.dates = new AbstractList<ZonedDateTime>() {
            @Override
            public ZonedDateTime get(int index) {
                synchronized (dates) {
                    return dates.get(index);
                }
            }

            @Override
            public int size() {
                synchronized (dates) {
                    return dates.size();
                }
            }

            @Override
            public void add(int index, ZonedDateTime date) {
                synchronized (dates) {
                    dates.add(index, date);
                }
            }

            @Override
            public boolean addAll(Collection<? extends ZonedDateTime> added) {
                synchronized (dates) {
                    return dates.addAll(added);
                }
            }
        };
        this.latch = latch;
    }
}
