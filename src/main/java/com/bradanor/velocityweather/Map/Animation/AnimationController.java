/*
 * Drives a set of map animations along one shared timeline. prepareAnimation or startAnimation
 * fetches the animations from the data source and runs TimelineTask, which gathers each
 * animation's dates in the background and then builds a stepped timeline on the main thread.
 * Unless the controller is stopped, it next starts the animations and FrameLoadTask, which waits
 * on a single-thread executor until every animation has every frame. tickRunnable, posted on
 * handler, draws the frame that progress selects, advances it and reschedules itself. state,
 * progress, timeline, animations and the task fields are shared by these paths, and listener hears
 * of state, loading and progress changes.
 */
package com.bradanor.velocityweather.Map.Animation;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A generic class for controlling map animations,
 * regardless of their type, subclass, data source etc.
 * <p>
 * Usage: call prepareAnimation() after creation.
 * Then just startAnimation(), pauseAnimation() and stopAnimation() anytime.
 */
public class AnimationController {
    /**
     * Values of state. PREPARE marks a frame reload in progress, which TimelineTask later turns
     * into PAUSED.
     */
    public static final int PLAYING = 0;
    public static final int PAUSED = 1;
    public static final int STOPPED = 2;
    public static final int PREPARE = 3;

    /**
     * Delays in milliseconds between ticks: animationStep between ordinary frames, dwellPeriod
     * after the last frame before wrapping, and animationPastfutureStep when playback has just
     * crossed from past to future times.
     */
    public long animationStep = 100;
    public long dwellPeriod = 1000; //millis
    public long animationPastfutureStep = 500;

    private final AnimationControllerListener listener;
    private final AnimationControllerDataSource dataSource;
    /**
     * from 0 to 100 (percent)
     */
    private int progress = 0;
    /**
     * Bound to the looper of the thread that constructs the controller; tickRunnable and every
     * reschedule run there.
     */
    private Handler handler = new Handler();
    /**
     * Single worker for FrameLoadTask; with the one-second keep-alive and core timeout set in the
     * constructor, the thread ends when idle.
     */
    private ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    private int state = STOPPED;
    private Runnable tickRunnable;
    private FrameLoadTask frameLoadTask;
    /**
     * Non-null while a TimelineTask runs; ticks wait and prepareAnimation does nothing until
     * onPostExecute resets it.
     */
    private AsyncTask prepareTask;
    private List<Animation> animations = new ArrayList<>();
    /**
     * Frame times in ascending order, rebuilt by TimelineTask; progress maps onto indexes of this
     * list.
     */
    List<ZonedDateTime> timeline = new ArrayList<>();

    public AnimationController(@NonNull AnimationControllerDataSource dataSource, @NonNull AnimationControllerListener listener) {
        this.dataSource = Preconditions.checkNotNull(dataSource, "mDataSource cannot be null");
        this.listener = Preconditions.checkNotNull(listener, "mListener cannot be null");
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);

        this.tickRunnable = new Runnable() {
            @Override
            public void run() {
                // Until there is a timeline, at least one animation and no timeline task, the tick
                // reposts itself with no delay and draws nothing.
                if (CollectionUtils.isEmpty(timeline) || CollectionUtils.isEmpty(animations) || prepareTask != null) {
                    handler.post(tickRunnable);
                    return;
                }
                int frame = currentFrameIndex();

                ZonedDateTime time = timeline.get(frame);
                ZonedDateTime now = ZonedDateTime.now();
                boolean frameResult = true;
                // Each animation that has the frame draws it. One missing frame holds the index so
                // the same time is retried on the next tick, though the other animations still
                // draw.
                for (Animation animation : animations) {
                    if (animation.isFrameExist(time)) {
                        animation.updateFrame(time);
                    } else {
                        frameResult = false;
                    }
                }
                if (frameResult) {
                    frame += 1;
                    listener.onAnimationProgressChanged(AnimationController.this, time, progress);
                }
                // Past the last frame, progress resets to 0, so after dwellPeriod the tick
                // restarts from the first frame.
                if (frame > timeline.size() - 1) {
                    progress = 0;
                    handler.postDelayed(tickRunnable, dwellPeriod);
                } else {
                    // Example: with 11 times and frame 6 the new progress is round(600 / 10) = 60,
                    // which currentFrameIndex maps back to 6.
                    progress = Math.round((frame * 100f) / (timeline.size() - 1));
                    // When frame-2 is at or before now and frame-1 is after it, playback has just
                    // crossed the present, so the wait uses animationPastfutureStep instead of
                    // animationStep.
                    if (frame > 2 && timeline.get(frame - 2).compareTo(now) <= 0 && timeline.get(frame - 1).compareTo(now) > 0) {
                        handler.postDelayed(tickRunnable, animationPastfutureStep);
                    } else {
                        handler.postDelayed(tickRunnable, animationStep);
                    }
                }
            }
        };
    }

    public int getAnimationState() {
        return state;
    }

    public ZonedDateTime getEndDate() {
        if (timeline == null || timeline.isEmpty()) {
            return null;
        }
        return timeline.get(timeline.size() - 1);
    }

    /**
     * Picks the entry closest to the current clock in absolute seconds. On a tie the earlier entry
     * wins because the comparison is strict, and if every entry is more than Integer.MAX_VALUE
     * seconds away the first entry is returned.
     */
    public ZonedDateTime getNowDate() {
        if (timeline == null || timeline.isEmpty()) {
            return null;
        }

        ZonedDateTime now = ZonedDateTime.now();
        long min = Integer.MAX_VALUE;
        ZonedDateTime res = timeline.get(0);

        for (ZonedDateTime time : timeline) {
            long diff = Math.abs(ChronoUnit.SECONDS.between(now, time));
            if (diff < min) {
                min = diff;
                res = time;
            }
        }
        return res;
    }

    public ZonedDateTime getStartDate() {
        if (this.timeline == null || this.timeline.isEmpty()) {
            return null;
        }
        return this.timeline.get(0);
    }

    public void pauseAnimation() {
        Log.v("pauseAnimation");
        // Only a playing animation pauses; in STOPPED or PREPARE this does nothing.
        if (state == PLAYING) {
            setAnimationState(PAUSED);
        }
    }

    /**
     * Ignored while a timeline task runs. Going to STOPPED first cancels the frame load and the
     * current animations; then the list is refetched and a new timeline task starts. Because the
     * state is STOPPED, that task's result only triggers onAnimationLoadingFinish.
     */
    public void prepareAnimation() {
        if (prepareTask == null) {
            listener.onAnimationPrepare(this);
            this.setAnimationState(STOPPED);
            if (prepareTask != null) prepareTask.cancel(true);
            this.animations = this.dataSource.getAnimations(this); //tbd: mb we need to sync all animations with current controller's time bounds?
            prepareTask = new TimelineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Scrubs to a position. It pauses, maps value to a frame index, and either draws that frame
     * or, if some animation lacks it and no frame load runs, switches to PREPARE and reloads. The
     * listener hears the new time in every case. An empty timeline ends in a logged
     * IndexOutOfBoundsException.
     */
    public void setAnimationProgress(@IntRange(from = 0, to = 100) int value) {
        pauseAnimation();
        this.progress = value;
        int index = currentFrameIndex();
        try {
            ZonedDateTime time = timeline.get(index);

            if (state != PREPARE) {
                boolean frameResult = true;
                for (Animation animation : animations) {
                    if (!animation.isFrameExist(time)) {
                        frameResult = false;
                    }
                }
                if (frameLoadTask == null && !frameResult) {
                    // Set directly so no start or prepare callbacks fire; TimelineTask later turns
                    // PREPARE into PAUSED and skips onAnimationLoadingStart.
                    state = PREPARE;
                    prepareFrames();
                } else {
                    updateFrames(time);
                }
            }
            listener.onAnimationProgressChanged(this, time, this.progress);

        } catch (IndexOutOfBoundsException e) {
            Log.e(e.getMessage());
        }
    }

    public void startAnimation() {
        Log.v("startAnimation");
        // From STOPPED this passes through PREPARE, which reloads frames and then plays at once;
        // from PAUSED or PREPARE it plays directly.
        setAnimationState(state == STOPPED ? PREPARE : PLAYING);
    }

    public void stopAnimation() {
        Log.v("stopAnimation");
        if (state != STOPPED) {
            setAnimationState(STOPPED);
        }
    }

    /**
     * Cancels a pending timeline task, refetches the animations, calls prepareAnimation on each
     * and starts a new timeline task.
     */
    private void prepareFrames() {
        Log.v("prepareFrames");
        if (prepareTask != null) prepareTask.cancel(true);

        this.animations = this.dataSource.getAnimations(this); //tbd: mb we need to sync all animations with current controller's time bounds?
        for (Animation animation : animations) {
            animation.prepareAnimation();
        }
        prepareTask = new TimelineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rounds to the nearest multiple of timestep minutes counted from the start of the day, with
     * halves going up, and drops sub-millisecond digits. Example with 15: 10:08 is 8 minutes past
     * 10:00, at least 7.5, so it becomes 10:15, while 10:07 becomes 10:00.
     */
    ZonedDateTime roundToStep(ZonedDateTime time, int timestep) {
        if (timestep == 0) return time;
        Duration duration = Duration.of(timestep, ChronoUnit.MINUTES);
        ZonedDateTime startOfDay = time.truncatedTo(ChronoUnit.DAYS);
        long diff = (time.toInstant().toEpochMilli() - startOfDay.toInstant().toEpochMilli()) % duration.toMillis();
        if (diff >= duration.toMillis() * 0.5) {
            return time.truncatedTo(ChronoUnit.MILLIS).plus(duration.toMillis() - diff, ChronoUnit.MILLIS);
        } else {
            return time.truncatedTo(ChronoUnit.MILLIS).minus(diff, ChronoUnit.MILLIS);
        }
    }

    private int currentFrameIndex() {
        // Example: progress 50 on an 11-entry timeline gives round(0.5 * 10) = 5.
        return Math.round(progress / 100f * (timeline.size() - 1));
    }

    private void setAnimationState(int value) {
        // Repeating the current state does nothing, so no listener call is repeated.
        if (value == state) return;
        Log.v("setAnimationState = " + value);
        state = value;

        switch (value) {
            case PLAYING:
                this.handler.post(this.tickRunnable);
                this.listener.onAnimationStart(this);
                break;
            case STOPPED:
                this.handler.removeCallbacks(this.tickRunnable);
                // Stopping resets playback to the first frame, cancels any frame load and tells
                // each current animation to cancel.
                progress = 0; //TBD: what should be the default position of a slider? Beginning? Now?
                this.listener.onAnimationStop(this);
                if (frameLoadTask != null) {
                    frameLoadTask.cancel(true);
                    frameLoadTask = null;
                }
                for (Animation animation : animations) {
                    animation.cancelAnimation();
                }
                break;
            case PAUSED:
                this.handler.removeCallbacks(this.tickRunnable);
                break;
            // Notifies the listener, reloads frames and then recurses into PLAYING, so this path
            // never leaves the controller resting in PREPARE.
            case PREPARE:
                this.listener.onAnimationPrepare(this);
                prepareFrames();
                setAnimationState(PLAYING);
                break;
        }
    }

    private void updateFrames(ZonedDateTime time) {
        for (Animation animation : this.animations) {
            animation.updateFrame(time);
        }
    }

    /**
     * Build a timeline between the first and last date in a list.
     * Timeline will be sorted and chronological, step is defined by stepMinutes time,
     * while stepMinutes == 0 is used as realtime data.
     */
    List<ZonedDateTime> buildTimeline(@NonNull @Size(min = 1) List<ZonedDateTime> timeInstances, float stepMinutes) {
        Preconditions.checkNotNullOrEmpty(timeInstances, "timeInstances cannot be empty");

        // Sorts the caller's list in place.
        Collections.sort(timeInstances, (ZonedDateTime t1, ZonedDateTime t2) -> t1.compareTo(t2));
        // Step 0 returns the sorted input itself. From TimelineTask the step is at least 1, so
        // that call builds a stepped timeline.
        if (stepMinutes == 0) {
            return timeInstances; //TESTME: Realtime sorted tiles
        }

        ZonedDateTime min = timeInstances.get(0);
        ZonedDateTime max = timeInstances.get(timeInstances.size() - 1);

        // The first time is rounded to the nearest step and the last is floored, keeping the
        // generated steps inside the data's span.
        min = roundToStep(min, (int) stepMinutes);

        max = floorToStep(max, (int) stepMinutes);
        List<ZonedDateTime> res = new ArrayList<>();
        // When the real last time lies more than a minute after the floored one, it is kept as an
        // extra final entry. Example with step 15 and dates 09:52 to 10:40: min is 09:45 and max
        // is 10:30; the list gets 10:40, 10:30, 10:15, 10:00, 09:45 and is reversed into ascending
        // order.
        if (Math.abs(ChronoUnit.SECONDS.between(max, timeInstances.get(timeInstances.size() - 1))) > 60) {
            res.add(timeInstances.get(timeInstances.size() - 1)); //tbd: also check last-to-minTime distance
        }
        int stepIndex = 0;
        while (true) {
            // Steps back from max by stepMinutes until passing min; the float product is truncated
            // to whole minutes.
            ZonedDateTime step = max.minusMinutes((long) (stepIndex * stepMinutes));
            if (step.compareTo(min) >= 0) {
                res.add(step);
            } else {
                break;
            }
            stepIndex++;
        }
        Collections.reverse(res);

        Log.v("rebuildTimeline - " + res.toString());
        return res;
    }

    /**
     * Like roundToStep but always downward: with 15 minutes, 10:14 becomes 10:00.
     */
    ZonedDateTime floorToStep(ZonedDateTime time, int timestep) {
        if (timestep == 0) return time;
        Duration duration = Duration.of(timestep, ChronoUnit.MINUTES);
        ZonedDateTime startOfDay = time.truncatedTo(ChronoUnit.DAYS);
        long diff = (time.toInstant().toEpochMilli() - startOfDay.toInstant().toEpochMilli()) % duration.toMillis();
        return time.truncatedTo(ChronoUnit.MILLIS).minus(diff, ChronoUnit.MILLIS);
    }

    /**
     * Collects dates from every animation in the background, then builds the timeline and starts
     * frame loading on the main thread.
     */
    private class TimelineTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // Each animation's collectFrames must count the latch down once, or await blocks this
            // task. With no animations it opens at once, and the empty result stops the
            // controller.
            CountDownLatch countdown = new CountDownLatch(AnimationController.this.animations.size());
            List<ZonedDateTime> dates = new ArrayList<>();

            for (Animation animation : AnimationController.this.animations) {
                animation.collectFrames(new DateCollector(dates, countdown));
            }
            try {
                countdown.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A cancelled task returns null, which onPostExecute treats as having no dates.
            return isCancelled() ? null : dates;
        }

        @Override
        protected void onPostExecute(Object result) {
            List<ZonedDateTime> dates = (List<ZonedDateTime>) result;
            super.onPostExecute(dates);
            prepareTask = null;
            if (CollectionUtils.notEmpty(dates)) {
                // largest time step of the animations that are not dependent ones
                float timestep = 1;
                for (Animation animation : AnimationController.this.animations) {
                    if (!(animation instanceof DependedAnimation) && animation.getTimestep() > timestep) {
                        timestep = animation.getTimestep();
                    }
                }
                timeline = buildTimeline(dates, timestep); //TBD: may overwrite if case previous task view finished later than current?
                // While STOPPED the timeline is only built and loading is reported finished;
                // otherwise the frame load restarts.
                if (state != STOPPED) {
                    if (prepareTask == null && timeline != null && !timeline.isEmpty()) {
                        Log.v("loadFrames");
                        // Drops queued frame loads and cancels the running one, so only the newest
                        // timeline loads.
                        executor.getQueue().clear();
                        if (frameLoadTask != null) {
                            frameLoadTask.cancel(true);
                        }
                        if (state != PREPARE) {
                            listener.onAnimationLoadingStart(AnimationController.this);
                        }
                        for (Animation animation : AnimationController.this.animations) {
                            animation.startAnimation();
                        }
                        frameLoadTask = new FrameLoadTask();
                        frameLoadTask.executeOnExecutor(executor);
                    }
                    // After a scrub reload the controller settles in PAUSED rather than playing.
                    if (state == PREPARE) {
                        state = PAUSED;   //TESTME: should we force the animation on if it was before?
                    }
                } else {
                    listener.onAnimationLoadingFinish(AnimationController.this);
                }
            } else {
                // No dates at all stops the controller.
                stopAnimation();
            }
        }
    }

    /**
     * Loads frames for the current timeline: it posts an AnimationRunnable per animation to the
     * main looper and blocks its executor thread until loading is done.
     */
    class FrameLoadTask extends AsyncTask {
        final AnimationController controller = AnimationController.this;

        AtomicInteger loadedCount = new AtomicInteger(0);
        AtomicInteger totalCount = new AtomicInteger(0);

        @Override
        protected Object doInBackground(Object[] objects) {
            CountDownLatch countdown = new CountDownLatch(1);
            // frames are prepared on the main thread
            for (Animation a : AnimationController.this.animations) {
                new Handler(Looper.getMainLooper()).post(new AnimationRunnable(this, a, countdown));
            }
            try {
                // the latch alone may never drop (frames reported before their total is known, none to load, failed ones)
                while (!countdown.await(100, TimeUnit.MILLISECONDS)) {
                    if (framesReady()) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                //Cancel
            }
            return null;
        }

        /** every animation has every frame of the timeline */
        private boolean framesReady() {
            // An empty timeline or an empty animation list counts as ready.
            for (Animation a : animations) {
                for (ZonedDateTime time : timeline) {
                    if (!a.isFrameExist(time)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /** lets AnimationRunnable publish progress: AsyncTask.publishProgress is protected */
        void publishProgress(int loaded, int total) {
            super.publishProgress(loaded, total);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            AnimationController.this.frameLoadTask = null;
            // Once loading ends, draws the frame at the current progress.
            updateFrames(AnimationController.this.timeline.get(currentFrameIndex()));
        }

        @Override
        protected void onProgressUpdate(Object[] progress) {
            super.onProgressUpdate(progress);
            // Forwards the loaded and total counts from publishProgress to the listener on the
            // main thread.
            AnimationController.this.listener.onAnimationLoadingProgressChanged(
                    AnimationController.this,
                    (Integer) progress[0],
                    (Integer) progress[1]
            );
        }
    }
}
