/*
 * Supplies animation frames like the Google Maps variant, but for a Mapbox visible region whose
 * corners are converted with MbUtil.toGm before each strike request. prepareFrames requests each
 * frame's strikes for the timestep minutes ending at the frame time and stores them under the
 * time's string form. updateFrame shows the stored strikes or clears the map when a frame has
 * none. stopAnimation cancels requests, drops frames and then notifies the presenter.
 */
package com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesContract;
import com.bradanor.velocityweather.Mapbox.MbUtil;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LightningStrikesMapboxAnimation implements DependedAnimation.DependendAnimationDataSource, DependedAnimation.DependendAnimationDelegate
{
    private LightningStrikesContract.Presenter presenter;

    private VisibleRegion region;
    private float timestep;
    /**
     * Keyed by ZonedDateTime.toString, so frame lookups need a time with the same text form as the
     * one requested.
     */
    private HashMap<String, List<LightningStrike>> frames = new HashMap<>();
    private StrikeRequester requester;

    public LightningStrikesMapboxAnimation(LightningStrikesContract.Presenter presenter, VisibleRegion region, float timestep)
    {
        this.presenter = presenter;
        this.region = region;
        this.timestep = timestep;

        this.requester = new StrikeRequester();
    }

    // region DependedAnimationDataSource

    @Override
    public void prepareFrames(@NonNull final List<ZonedDateTime> dates, final DependedAnimation.DependendAnimationDataSource.OnFrameLoadedListener listener)
    {
        Preconditions.checkNotNull(listener);

        // Each answer, with data or without, bumps the shared counter, so the listener sees 1
        // through size; an empty date list triggers no request and no listener call.
        final int size = dates.size();
        final AtomicInteger loadedCount = new AtomicInteger(0);
        for (ZonedDateTime time : dates)
        {
            // Timestep is in minutes; 15 becomes a window starting 900 seconds before the frame
            // time.
            final ZonedDateTime start = time.minusSeconds((long) (timestep * 60.0f));

            requester.requestLightningStrikes(region, start, time, new LightningStrikesContract.LoadLightningStrikesCallback()
            {
                @Override
                public void onLightningStrikesLoaded(List<LightningStrike> strikes)
                {
                    frames.put(time.toString(), strikes);
                    listener.onFrameLoaded(loadedCount.incrementAndGet(), size);
                }

                @Override
                public void onDataNotAvailable()
                {
                    listener.onFrameLoaded(loadedCount.incrementAndGet(), size);
                }
            });
        }
    }

    // endregion

    // region DependendAnimationDelegate

    @Override
    public void prepareAnimation()
    {

    }

    /**
     * Every frame counts as present even if its request returned nothing.
     */
    @Override
    public boolean isFrameExist(ZonedDateTime time)
    {
        return true;
    }

    @Override
    public void startAnimation()
    {
    }

    @Override
    public void stopAnimation()
    {
        requester.cancelRequests();
        frames.clear();
        // Called last, after requests are cancelled and the frames are cleared.
        presenter.afterCancelAnimation();
    }

    @Override
    public void updateFrame(Animation animation, ZonedDateTime time)
    {
        List<LightningStrike> lightningStrikes = frames.get(time.toString());
        if (lightningStrikes != null && lightningStrikes.size() > 0)
        {
            presenter.presentLightningStrikes(lightningStrikes);
        }
        else
        {
            // Unlike the Google Maps variant, an empty or missing frame clears the previous
            // strikes instead of leaving them shown.
            presenter.removeLightningStrikes();
        }
    }

    // endregion

    // region Strike requester
    class StrikeRequester
    {
        private List<TextProductRequest<LightningStrikeArray>> requests;

        StrikeRequester()
        {
            this.requests = new ArrayList<>();
        }

        void requestLightningStrikes(@NonNull VisibleRegion region,
                                     @NonNull ZonedDateTime startTime,
                                     @NonNull ZonedDateTime endTime,
                                     @NonNull LightningStrikesContract.LoadLightningStrikesCallback callback)
        {
            // The Mapbox corners are converted to the coordinate type the strike request takes,
            // spanning the far-left to near-right rectangle.
            TextProductRequest<LightningStrikeArray> request = VelocityWeatherAPI.observation().getLightningStrikes(
                MbUtil.toGm(region.farLeft), MbUtil.toGm(region.nearRight), startTime, endTime);

            request.executeAsync(new StrikeCallback(callback));

            // Keep the request so it can be cancelled later
            requests.add(request);
        }

        void cancelRequests()
        {
            for (TextProductRequest<LightningStrikeArray> request : requests)
            {
                request.cancel();
            }
        }
    }

    // endregion
}
