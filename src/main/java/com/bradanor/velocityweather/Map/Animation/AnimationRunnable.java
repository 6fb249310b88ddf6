/*
 * Runs one animation's frame loading for a FrameLoadTask, adding the frame count from
 * prepareFrames to the task total and counting progress as frames arrive.
 */
package com.bradanor.velocityweather.Map.Animation;

import java.util.concurrent.CountDownLatch;

class AnimationRunnable implements Runnable {
    final AnimationController.FrameLoadTask task;
    final Animation animation;
    final CountDownLatch latch;

    AnimationRunnable(AnimationController.FrameLoadTask task, Animation animation, CountDownLatch latch) {
        this.task = task;
        this.animation = animation;
        this.latch = latch;
    }
    private void onFrameProcessed(CountDownLatch latch, Animation animation, int loadedFrames, int totalFrames) {
        // A cancelled task skips progress and releases the latch at once. Otherwise the latch is
        // released only when the loaded count reaches the task total.
        if (!task.isCancelled()) {
            task.publishProgress(task.loadedCount.incrementAndGet(), task.totalCount.get());
            if (task.loadedCount.get() == task.totalCount.get()) {
                latch.countDown();
            }
        } else {
            latch.countDown();
        }
    }
    @Override
    public void run() {
        task.totalCount.addAndGet(animation.prepareFrames(task.controller.timeline, (loadedAnimation, loadedFrames, totalFrames) -> onFrameProcessed(latch, loadedAnimation, loadedFrames, totalFrames)));
    }
}
