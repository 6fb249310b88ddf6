package com.sybemex.forecastsdk.ui.maps;

import android.os.Bundle;

import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.List;

/**
 * A small Mapbox map of one location, as {@link SimpleMapFragment}: the default radar product (when
 * {@link #useDefaultRadarProduct}), else the products of the map page, optionally playing their
 * animation on its own.
 */
public class SimpleMapboxFragment extends BSMapboxFragment {
    private static final String ARG_SHOW_CONTROLS = "showControls";
    private static final String ARG_ANIMATED = "animated";

    public boolean useDefaultRadarProduct;
    private boolean animated;
    private BSLocationModel location;

    /**
     * @param showControls shows the animation and legends bars
     * @param animated     plays the products' animation once they are on the map or it moved
     */
    public static SimpleMapboxFragment newInstance(boolean showControls, boolean animated) {
        SimpleMapboxFragment fragment = new SimpleMapboxFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_CONTROLS, showControls);
        args.putBoolean(ARG_ANIMATED, animated);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showControls = getArguments().getBoolean(ARG_SHOW_CONTROLS);
            animated = getArguments().getBoolean(ARG_ANIMATED);
        }
    }

    /**
     * Centres the map on the location (now, or once the map is loaded).
     */
    public void setLocation(BSLocationModel location, boolean animated) {
        this.location = location;
        if (weatherMap == null) return;
        LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
        if (animated) weatherMap.animateCamera(target, LOCATION_ZOOM);
        else weatherMap.moveCamera(target, LOCATION_ZOOM);
        autoplay();
    }

    @Override
    protected void centerMap(boolean orActiveLocation) {
        if (location != null) weatherMap.moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), LOCATION_ZOOM);
    }

    @Override
    protected List<String> getProductCodes() {
        return useDefaultRadarProduct ? getDefaultProductCodes() : super.getProductCodes();
    }

    @Override
    protected void setProducts() {
        super.setProducts();
        autoplay();
    }

    /** Starts the animation after the camera has settled (a camera change stops it). */
    private void autoplay() {
        if (animated && getView() != null) getView().post(() -> {
            if (weatherMap != null && weatherMap.getAnimationState() != WeatherMapbox.PLAYING) weatherMap.startAnimation();
        });
    }
}
