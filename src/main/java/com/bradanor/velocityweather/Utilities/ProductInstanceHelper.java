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

    private static int compareDistanceToTime(ZonedDateTime time, ProductInstance object1, ProductInstance other1)
    {
        return Long.compare(Math.abs(ChronoUnit.MILLIS.between(object1.date, time)), Math.abs(ChronoUnit.MILLIS.between(other1.date, time)));
    }

    @Nullable
    public static ProductInstance getNearest(@NonNull List<ProductInstance> availableFrames, @NonNull ZonedDateTime targetDate, float marginMinutes)
    {
        if (CollectionUtils.isEmpty(availableFrames)) return null;
        List<ProductInstance> distanceSorted = new ArrayList<>(availableFrames);
        List<ProductInstance> temporalSorted = new ArrayList<>(availableFrames);
        Collections.sort(distanceSorted, (object1, other1) -> compareDistanceToTime(targetDate, object1, other1));
        Collections.sort(temporalSorted, (object1, other1) -> object1.date.compareTo(other1.date));
        ProductInstance nearest = CollectionUtils.getFirst(distanceSorted);
        ProductInstance oldest = CollectionUtils.getFirst(temporalSorted);
        ProductInstance newest = CollectionUtils.getLast(temporalSorted);

        ZonedDateTime actualTime = nearest.date;
        ZonedDateTime oldestDate = oldest.date;
        ZonedDateTime newestDate = newest.date;

        int diff1 = targetDate.compareTo(oldestDate);
        int diff2 = targetDate.compareTo(newestDate);

        boolean closeInRange = Math.abs(ChronoUnit.SECONDS.between(actualTime, targetDate)) <= marginMinutes * 60;
        boolean inRange = !(diff1 < 0 || diff2 > 0);

        return closeInRange || inRange ? nearest : null;
    }

}
