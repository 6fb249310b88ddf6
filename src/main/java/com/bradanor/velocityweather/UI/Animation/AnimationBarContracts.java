package com.bradanor.velocityweather.UI.Animation;

import java.time.ZonedDateTime;

/**
 * The contract between an animation bar view and its presenter (AnimationBar).
 */
public interface AnimationBarContracts {

    interface IAnimationBarPresenter {
        void onNowButtonClick();

        void onPauseButtonClick();

        void onPlayButtonClick();

        /** The user moved the bar to the given progress (0..100). */
        void onProgressChanged(int progress);

        /** The user started to drag the bar. */
        void onStartProgressChanged();

        void onViewAttached(IAnimationBarView view);

        void onViewDetached();
    }

    interface IAnimationBarView {
        void showDate(ZonedDateTime date);

        void showProgress(int progress);

        void showStartEndNowDate(ZonedDateTime startDate, ZonedDateTime endDate, ZonedDateTime nowDate);

        void showState(AnimationBar.AnimationBarState state);
    }
}
