package com.sybemex.forecastsdk.ui.maps;

import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.List;

/**
 * A small map of one location: the default radar product (when {@link #useDefaultRadarProduct}),
 * else the products of the map page, optionally playing their animation on its own.
 */
public class SimpleMapFragment extends BSMapFragment {
    public boolean useDefaultRadarProduct;
    private final boolean animated;
    private BSLocationModel location;

    public SimpleMapFragment() {
        this(false, false);
    }

    /**
     * @param showControls shows the animation controls
     * @param animated     plays the products' animation once they are on the map or it moved
     */
    public SimpleMapFragment(boolean showControls, boolean animated) {
        this.showControls = showControls;
        this.animated = animated;
    }

    /**
     * Centres the map on the location (now, or once the map is loaded).
     */
    public void setLocation(BSLocationModel location, boolean animated) {
        this.location = location;
        if (weatherMap == null) return;
        if (animated) weatherMap.animateCamera(location.getCoordinate(), LOCATION_ZOOM);
        else weatherMap.moveCamera(location.getCoordinate(), LOCATION_ZOOM);
        autoplay();
    }

    @Override
    protected void centerMap(boolean orActiveLocation) {
        if (location != null) weatherMap.moveCamera(location.getCoordinate(), LOCATION_ZOOM);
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
            if (weatherMap != null) weatherMap.startAnimation();
        });
    }
}
