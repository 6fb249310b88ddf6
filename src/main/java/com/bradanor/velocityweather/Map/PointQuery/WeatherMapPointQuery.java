/*
 * Asks several point queries (e.g. the layers of a map) for their value at one point and answers
 * once all have answered: the values that came, in the order of the loaders, or no data when none
 * came.
 */
package com.bradanor.velocityweather.Map.PointQuery;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WeatherMapPointQuery {

    public interface Callback {
        void onPointQueriesLoaded(@NonNull List<PointQuery> queries);

        void onDataNotAvailable();
    }

    public void getPointQueries(@NonNull List<? extends PointQueryContract.Loader> loaders, @NonNull LatLng coordinate,
                                @NonNull Callback callback) {
        // One slot per loader, indexed by position, so the result keeps loader order whatever
        // order the answers arrive in.
        PointQuery[] answers = new PointQuery[loaders.size()];
        // Counts the loaders still to answer. Each loader must call exactly one of its two
        // callback methods, once; otherwise done either never runs or runs too early.
        AtomicInteger pending = new AtomicInteger(loaders.size());
        Runnable done = () -> {
            List<PointQuery> queries = new ArrayList<>();
            // Loaders that had no data leave null slots, which are skipped here.
            for (PointQuery answer : answers) {
                if (answer != null) queries.add(answer);
            }
            if (queries.isEmpty()) {
                callback.onDataNotAvailable();
            } else {
                callback.onPointQueriesLoaded(queries);
            }
        };
        // With no loaders the counter starts at zero and is never decremented, so the callback is
        // answered right away with no data.
        if (loaders.isEmpty()) {
            done.run();
            return;
        }
        for (int i = 0; i < loaders.size(); i++) {
            final int index = i;
            loaders.get(i).getPointQuery(coordinate, new PointQueryContract.Callback() {
                @Override
                public void onPointQueryLoaded(@NonNull PointQuery pointQuery) {
                    answers[index] = pointQuery;
                    // Only the answer that takes the count to zero runs done.
                    if (pending.decrementAndGet() == 0) done.run();
                }

                @Override
                public void onDataNotAvailable() {
                    if (pending.decrementAndGet() == 0) done.run();
                }
            });
        }
    }
}
