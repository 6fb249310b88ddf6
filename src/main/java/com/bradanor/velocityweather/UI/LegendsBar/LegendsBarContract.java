package com.bradanor.velocityweather.UI.LegendsBar;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

import java.util.Set;

public interface LegendsBarContract {
    interface Presenter {
        void attachView(@NonNull View view);
        void start();
        void detachView();
    }

    interface View {
        /**
         * Callback method which is called when legends don't exist and the {@link LegendsBarView}
         * is no longer supposed to be visible
         */
        void showEmptyLegendsBar();

        /**
         * Callback method which is called when active legend exist in the bar.
         * @param legends current active legends
         */
        void showLegends(@NonNull Set<LegendEntry> legends);

    }

    /**
     * Interface for handling the success or failure of attempting to load a {@link Legend}
     */
    interface LegendLoaderCallback {
        /**
         * Callback for when a legend was successfully loaded
         *
         * @param legend the retrieved legend for the requested product code
         */
        void onLegendLoaded(@NonNull Legend legend);

        /**
         * Callback for when a legend was unsuccessfully loaded
         */
        void onDataNotAvailable();
    }
}
