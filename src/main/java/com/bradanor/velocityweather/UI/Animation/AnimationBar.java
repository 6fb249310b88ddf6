/*
 * Presenter for an animation bar. It keeps the progress, the shown date and the play state, pushes
 * each change to the attached view, and turns the view's button and seek events into calls on a
 * single listener. Each setter stores its value before touching the view, and onViewAttached
 * replays date, progress and state, so values set while no view is attached still appear once one
 * attaches. When no listener is set, the event handlers leave the listener untouched.
 */
package com.bradanor.velocityweather.UI.Animation;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.time.ZonedDateTime;

public class AnimationBar implements AnimationBarContracts.IAnimationBarPresenter
{
    public enum AnimationBarState
    {
        PLAYING,
        PAUSED,
        STOPPED
    }


    public AnimationBarState getAnimationBarState()
    {
        return state;
    }

    public ZonedDateTime getDate()
    {
        return date;
    }

    public int getProgress()
    {
        return progress;
    }

    @Override
    public void onNowButtonClick()
    {
        if(listener == null)return;
        this.listener.onNowButtonClick();
    }

    @Override
    public void onPauseButtonClick()
    {
        if(listener == null)return;
        this.listener.onStateButtonClick(AnimationBarState.PAUSED);
    }

    @Override
    public void onPlayButtonClick()
    {
        if(listener == null)return;
        this.listener.onStateButtonClick(AnimationBarState.PLAYING);
    }

    @Override
    public void onProgressChanged(int progress) {
        if(listener == null)return;
        this.listener.onAnimationProgressChanged(progress);
    }

    /**
     * Pauses locally first, so the view shows PAUSED as soon as a drag starts even with no
     * listener set; the listener then gets the same PAUSED request that the pause button sends.
     */
    @Override
    public void onStartProgressChanged() {
        this.setState(AnimationBarState.PAUSED);
        if(listener != null) this.listener.onStateButtonClick(AnimationBarState.PAUSED);
    }

    @Override
    public void onViewAttached(AnimationBarContracts.IAnimationBarView view)
    {
        this.view = view;
        view.showDate(this.date);
        view.showProgress(this.progress);
        view.showState(this.state);
    }

    @Override
    public void onViewDetached()
    {
        this.view = null;
    }

    public void removeOnAnimationBarListener()
    {
        this.listener = null;
    }

    public void setDate(ZonedDateTime date)
    {
        this.date = date;

        if(this.view != null)
        {
            this.view.showDate(date);
        }
    }

    /**
     * Null is rejected here; clear the listener with removeOnAnimationBarListener instead.
     */
    public void setOnAnimationBarListener(AnimationBarListener listener)
    {
        Preconditions.checkNotNull(listener, "listener cannot be null!");

        this.listener = listener;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;

        if(this.view != null)
        {
            this.view.showProgress(progress);
        }
    }

    /**
     * The range is not stored, so a call made while no view is attached is lost, and
     * onViewAttached does not replay it.
     */
    public void setStartEndNowDate(ZonedDateTime startDate, ZonedDateTime endDate, ZonedDateTime nowDate) {
        if(this.view != null)
        {
            this.view.showStartEndNowDate( startDate,  endDate,  nowDate);
        }
    }

    public void setState(AnimationBarState state)
    {
        this.state = state;

        if(this.view != null)
        {
            this.view.showState(state);
        }
    }

    public interface AnimationBarListener
    {
        void onAnimationProgressChanged(int progress);
        void onNowButtonClick();
        void onStateButtonClick(AnimationBarState state);
    }

    private AnimationBarListener listener;

    private int progress;
    private ZonedDateTime date;
    /**
     * Null until setState is first called; onViewAttached passes that null through to showState as
     * it is.
     */
    private AnimationBarState state;
    private AnimationBarContracts.IAnimationBarView view;
}
