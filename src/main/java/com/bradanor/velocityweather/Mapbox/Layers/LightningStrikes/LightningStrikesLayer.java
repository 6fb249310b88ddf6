/*
 * Map layer that shows recent lightning strikes and provides an animation over them. Each camera
 * change asks the loader for strikes in the visible region during the last timestep minutes and
 * passes the result to the presenter, which draws them. onCreate sets timestep and the presenter
 * before loadCurrentState, because the load window and the result callback depend on both.
 */
package com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesContract;
import com.bradanor.velocityweather.Mapbox.MapboxAnimationLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.Projection;

import java.time.ZonedDateTime;
import java.util.List;

public final class LightningStrikesLayer extends MapboxAnimationLayer implements LightningStrikesContract.LoadLightningStrikesCallback
{
    public static final String LIGHTNINGS_LAYER_ID = "LIGHTNINGS_LAYER_ID";

    public static final String LIGHTNINGS_SOURCE_ID = "LIGHTNINGS_SOURCE_ID";

    public static final String POSITIVE_LIGHTNING_ICON_ID = "POSITIVE_LIGHTNING_ICON_ID";

    public static final String NEGATIVE_LIGHTNING_ICON_ID = "NEGATIVE_LIGHTNING_ICON_ID";

    public static final String LIGHTNING_STRIKE_INTENSITY_PROPERTY = "LIGHTNING_STRIKE_INTENSITY_PROPERTY";

    private LightningStrikesContract.Presenter presenter;

    private LightningStrikesMapboxContract.Loader loader;

    {
        // Instance initializer, so the loader exists before onCreate or any camera change.
        loader = new LightningStrikesMapboxLoader();
    }

    // region Public Methods

    public void loadCurrentState()
    {
        // Runs the camera-change path once with the current camera, so strikes appear without
        // waiting for the map to move.
        CameraPosition cameraPosition = getCameraPosition();
        Projection projection = getProjection();
        onCameraChange(cameraPosition, projection);
    }

    @Override
    protected void onCameraChange(CameraPosition cameraPosition, Projection projection)
    {
        VisibleRegion region = projection.getVisibleRegion();
        ZonedDateTime end = ZonedDateTime.now();

        // With timestep 15 the window is the 15 minutes ending now; the float is truncated to
        // whole minutes.
        ZonedDateTime start = end.minusMinutes((long) timestep);

        loader.getLightningStrikes(region, start, end, this);
    }

    // endregion

    // region MapboxAnimationLayer overrides

    @Override
    protected void onCreate(MapboxLayerOptions options)
    {
        Preconditions.checkInstanceOf(options, LightningStrikesLayerOptions.class);

        this.timestep = 15f;
        this.presenter = new LightningStrikesPresenter(getContext(), weatherMap, this);

        loadCurrentState();
    }

    @Override
    protected void onDestroy()
    {
        // Cancels pending loads before the loader is dropped, then clears drawn strikes through
        // the presenter.
        loader.cancel();
        loader = null;
        presenter.removeLightningStrikes();
        presenter = null;
    }

    @Override
    public String getLayerId()
    {
        return LIGHTNINGS_LAYER_ID;
    }

    @Override
    public Animation getAnimation()
    {
        // One object serves as both data source and delegate of the DependedAnimation, built for
        // the region visible at this moment.
        LightningStrikesMapboxAnimation animation = new LightningStrikesMapboxAnimation(presenter, getVisibleRegion(), timestep);
        return new DependedAnimation(animation, animation);
    }

    // endregion

    @Override
    public void onLightningStrikesLoaded(List<LightningStrike> strikes)
    {
        presenter.presentLightningStrikes(strikes);
    }

    @Override
    public void onDataNotAvailable()
    {

    }
}
