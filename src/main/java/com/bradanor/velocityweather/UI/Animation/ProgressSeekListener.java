/*
 * Seek bar listener for the past-and-future view. It forwards user changes to the presenter,
 * records the progress on the view, and moves the info label so it stays centred over the thumb;
 * the start of a touch tells the presenter to pause.
 */
package com.bradanor.velocityweather.UI.Animation;

import android.widget.RelativeLayout;
import android.widget.SeekBar;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BaseAnimationBarPastAndFutureView view;

    ProgressSeekListener(BaseAnimationBarPastAndFutureView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
            view.getPresenter().onProgressChanged(progress);
        }
        view.progress = progress;

        float progression = progress/100F;

        RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams)view.info.getLayoutParams();
        float leftMargin = view.progressBar.getWidth() * progression;
        leftMargin += view.progressBar.getLeft();
        // Shifts by half the thumb width, from +half at 0 to -half at 100, to follow the thumb as
        // it travels inside the bar. E.g. width 400, left 10, progress 25, thumb 40, label 60: 100
        // + 10 + 10 - 30 = 90.
        leftMargin += (int) ((.5F-progression)* view.progressBar.getThumb().getBounds().width());
        leftMargin -= 0.5F* view.info.getWidth();
        lp.leftMargin = (int) leftMargin;


        view.info.setLayoutParams(lp);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        view.getPresenter().onStartProgressChanged();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
