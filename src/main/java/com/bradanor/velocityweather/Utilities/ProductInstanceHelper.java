/*
 * Picks the ProductInstance whose date lies closest to a target time. The frame is returned only
 * when the target falls within the span from the oldest to the newest frame, or when the closest
 * frame is within a minute margin of the target; otherwise the result is null.
 */
package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProductInstanceHelper
{

    private static int compareDistanceToTime(ZonedDateTime time, ProductInstance first, ProductInstance second)
    {
        // Ranks by absolute millisecond gap, so a frame before the target and one after it with
        // equal gaps compare as equal.
        return Long.compare(Math.abs(ChronoUnit.MILLIS.between(first.date, time)), Math.abs(ChronoUnit.MILLIS.between(second.date, time)));
    }

    @Nullable
    public static ProductInstance getNearest(@NonNull List<ProductInstance> availableFrames, @NonNull ZonedDateTime targetDate, float marginMinutes)
    {
        if (CollectionUtils.isEmpty(availableFrames)) return null;
        // Both sorts work on copies, leaving the caller's list order untouched.
        List<ProductInstance> distanceSorted = new ArrayList<>(availableFrames);
        List<ProductInstance> temporalSorted = new ArrayList<>(availableFrames);
        Collections.sort(distanceSorted, (first, second) -> compareDistanceToTime(targetDate, first, second));
        Collections.sort(temporalSorted, (first, second) -> first.date.compareTo(second.date));
        ProductInstance nearest = CollectionUtils.getFirst(distanceSorted);
        ProductInstance oldest = CollectionUtils.getFirst(temporalSorted);
        ProductInstance newest = CollectionUtils.getLast(temporalSorted);

        ZonedDateTime actualTime = nearest.date;
        ZonedDateTime oldestDate = oldest.date;
        ZonedDateTime newestDate = newest.date;

        int comparedToOldest = targetDate.compareTo(oldestDate);
        int comparedToNewest = targetDate.compareTo(newestDate);

        // Minutes become seconds: a margin of 2.5 allows a gap of up to 150 s.
        boolean closeInRange = Math.abs(ChronoUnit.SECONDS.between(actualTime, targetDate)) <= marginMinutes * 60;
        // Both endpoints count as in range. For frames at 10:00 and 10:10 and a target of 10:30,
        // margin 5 gives null, but margin 30 returns the 10:10 frame.
        boolean inRange = !(comparedToOldest < 0 || comparedToNewest > 0);

        return closeInRange || inRange ? nearest : null;
    }

}
