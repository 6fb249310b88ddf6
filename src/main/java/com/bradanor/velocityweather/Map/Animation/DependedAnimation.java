/*
 * Animation that forwards its lifecycle calls (prepare, start, cancel, draw) to a delegate and its
 * frame checks and loading to a data source. It contributes no dates to the controller's timeline
 * and reports a timestep of 0. AnimationController also leaves it out by type when choosing the
 * timeline step.
 */
package com.bradanor.velocityweather.Map.Animation;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Animation that hands frame loading and drawing to an external data source and delegate
 */
public class DependedAnimation extends Animation {
    private final DependendAnimationDataSource dataSource;
    private final DependendAnimationDelegate delegate;

    public DependedAnimation(@NonNull DependendAnimationDataSource dataSource, @NonNull DependendAnimationDelegate delegate) {
        Preconditions.checkNotNull(dataSource);
        Preconditions.checkNotNull(delegate);

        this.dataSource = dataSource;
        this.delegate = delegate;
    }

    /**
     * Adds an empty list, so this animation never widens the timeline. It still counts the latch
     * down once, which TimelineTask's await depends on.
     */
    @Override
    void collectFrames(@NonNull FrameCollector frameCollector) {
        List<ZonedDateTime> bounds = new ArrayList<>();
        // The cast requires the collector to be a DateCollector; any other FrameCollector throws
        // ClassCastException.
        DateCollector collector = (DateCollector) frameCollector;
        collector.dates.addAll(bounds);
        collector.latch.countDown();
    }

    @Override
    void cancelAnimation() {
        this.delegate.stopAnimation();
    }

    @Override
    boolean isFrameExist(@NonNull ZonedDateTime time) {
        return this.dataSource.isFrameExist(time);
    }

    @Override
    void prepareAnimation() {
        this.delegate.prepareAnimation();
    }

    @Override
    void startAnimation() {
        this.delegate.startAnimation();
    }

    @Override
    int prepareFrames(@NonNull List<ZonedDateTime> timeline, @NonNull FrameLoadedListener listener) {
        // Wraps the listener so each progress report from the data source is tagged with this
        // animation.
        this.dataSource.prepareFrames(
                timeline,
                (count, total) -> listener.onFrameLoaded(this, count, total)
        );
        // Returns the timeline length whatever the data source actually loads.
        return timeline.size();
    }

    @Override
    void updateFrame(@NonNull ZonedDateTime time) {
        this.delegate.updateFrame(this, time);
    }

    @Override
    public float getTimestep() {
        // A step of 0 means this animation imposes no step of its own.
        return 0f;
    }

    public interface DependendAnimationDataSource {
        /**
         * Callback for returning count of frames that are loaded.
         * First value is for frames that are loaded, second one is for estimated frames count to load.
         */
        interface OnFrameLoadedListener {
            void onFrameLoaded(int count, int total);
        }

        void prepareFrames(@NonNull List<ZonedDateTime> timeline, DependendAnimationDataSource.OnFrameLoadedListener listener);
        boolean isFrameExist(ZonedDateTime time);
    }

    public interface DependendAnimationDelegate {
        void stopAnimation();
        void startAnimation();
        void prepareAnimation();
        void updateFrame(Animation animation, ZonedDateTime time);
    }
}
