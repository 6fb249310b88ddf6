package com.sybemex.forecastsdk.ui.maps;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bradanor.velocityweather.Mapbox.Layers.PastAndFutureTileProductLayer.PastAndFutureTileProductLayer;
import com.bradanor.velocityweather.Mapbox.Layers.PastAndFutureTileProductLayer.PastAndFutureTileProductLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.bradanor.velocityweather.Mapbox.WeatherMapboxFragment;
import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.bradanor.velocityweather.UI.Animation.AnimationBarView;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBar;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarView;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;

import java.time.ZonedDateTime;
import java.util.List;

/**
 * The map page on Mapbox, as {@link BSMapFragment}: the products chosen in the shared preferences
 * "MapsConfiguration" ("primaryProductCode" on top, then the string set "secondaryProductCodes"; a
 * code may carry its configuration as "code+config", else "Standard-Mercator"), or the default radar
 * product when none, each as a past/future tile product layer with its legend in the legends bar.
 * The map is centred on BaronForecast.centerMapOnLocation (taken once) or else the active location.
 * The animation bar plays, pauses and drags the animation; {@link #mapUpdated()} is called each time
 * the products are set.
 */
public class BSMapboxFragment extends WeatherMapboxFragment implements WeatherMapbox.AnimationListener, AnimationBar.AnimationBarListener {
    static final String DEFAULT_CONFIG = BSMapFragment.DEFAULT_CONFIG;
    static final float LOCATION_ZOOM = BSMapFragment.LOCATION_ZOOM;
    /** The radar product and its forecast, played after it; other products play their own code ahead. */
    static final String RADAR_PRODUCT_CODE = "C39-0x0302-0";
    static final String FUTURE_RADAR_PRODUCT_CODE = "C39-0x0309-0";

    protected WeatherMapbox weatherMap;
    protected boolean showControls = true;
    private List<String> shownProducts;
    private AnimationBar animationBar;
    private LegendsBar legendsBar;
    private ProgressBar loadingBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_bs_mapbox, container, false);
        ((ViewGroup) view.findViewById(R.id.bsMapbox_mapContainer)).addView(mapView, 0);
        AnimationBarView barView = view.findViewById(R.id.bsMapbox_animationBar);
        LegendsBarView legendsView = view.findViewById(R.id.bsMapbox_legendsBar);
        barView.setVisibility(showControls ? View.VISIBLE : View.GONE);
        legendsView.setVisibility(showControls ? View.VISIBLE : View.GONE);
        animationBar = barView.getAnimationBar();
        animationBar.setOnAnimationBarListener(this);
        legendsBar = legendsView.getLegendsBar();
        loadingBar = view.findViewById(R.id.bsMapbox_loadingBar);
        getWeatherMapAsync(map -> {
            if (getView() == null) return;
            weatherMap = map;
            map.setAnimationListener(this);
            centerMap(true);
            setProducts();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (weatherMap == null) return;
        centerMap(false);
        if (!getProductCodes().equals(shownProducts)) setProducts();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (weatherMap != null && weatherMap.getAnimationState() == WeatherMapbox.PLAYING) {
            weatherMap.pauseAnimation();
            animationBar.setState(AnimationBar.AnimationBarState.PAUSED);
        }
    }

    @Override
    public void onDestroyView() {
        if (weatherMap != null) {
            weatherMap.setAnimationListener(null);
            weatherMap.removeLayersByType(PastAndFutureTileProductLayer.class);
            weatherMap = null;
        }
        animationBar.removeOnAnimationBarListener();
        super.onDestroyView();
    }

    /**
     * Called when the products have been put on the map.
     */
    public void mapUpdated() {
    }

    /**
     * Moves the map to BaronForecast.centerMapOnLocation (and clears it), else, when asked, to the
     * active location.
     */
    protected void centerMap(boolean orActiveLocation) {
        Location location = BaronForecast.getInstance().centerMapOnLocation;
        BaronForecast.getInstance().centerMapOnLocation = null;
        if (location == null && orActiveLocation) location = BSActiveLocationManager.getInstance().getActiveLocation();
        if (location != null) weatherMap.moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), LOCATION_ZOOM);
    }

    /**
     * The codes of the chosen products, the top one first; the default radar product when none.
     */
    protected List<String> getProductCodes() {
        return BSMapFragment.chosenProductCodes(getContext());
    }

    protected List<String> getDefaultProductCodes() {
        return BSMapFragment.defaultProductCodes();
    }

    /**
     * Replaces the map's product layers and legends with a past/future tile product layer and a
     * legend per chosen product.
     */
    protected void setProducts() {
        shownProducts = getProductCodes();
        weatherMap.removeLayersByType(PastAndFutureTileProductLayer.class);
        legendsBar.removeLegends();
        for (int i = 0; i < shownProducts.size(); i++) {
            String[] product = shownProducts.get(i).split("\\+", 2);
            String config = product.length > 1 ? product[1] : DEFAULT_CONFIG;
            String future = RADAR_PRODUCT_CODE.equals(product[0]) ? FUTURE_RADAR_PRODUCT_CODE : product[0];
            weatherMap.addLayer(PastAndFutureTileProductLayer.class, new PastAndFutureTileProductLayerOptions(
                    new TileProductLayerOptions(product[0], config), new TileProductLayerOptions(future, config))
                    .zIndex(shownProducts.size() - i));
            legendsBar.addLegend(null, product[0], config);
        }
        animationBar.setState(AnimationBar.AnimationBarState.STOPPED);
        mapUpdated();
    }

    @Override
    public void onAnimationProgressChanged(int progress) {
        if (weatherMap != null) weatherMap.setAnimationProgress(progress);
    }

    @Override
    public void onNowButtonClick() {
        if (weatherMap == null) return;
        weatherMap.stopAnimation();
        animationBar.setState(AnimationBar.AnimationBarState.STOPPED);
    }

    @Override
    public void onStateButtonClick(AnimationBar.AnimationBarState state) {
        if (weatherMap == null) return;
        if (state == AnimationBar.AnimationBarState.PLAYING) {
            if (weatherMap.startAnimation()) animationBar.setState(state);
        } else {
            weatherMap.pauseAnimation();
            animationBar.setState(state);
        }
    }

    @Override
    public void onAnimationLoadingStart(WeatherMapbox map) {
        loadingBar.setProgress(0);
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationLoadingProgressChanged(WeatherMapbox map, int completed, int total) {
        loadingBar.setMax(total);
        loadingBar.setProgress(completed);
        loadingBar.setVisibility(completed < total ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAnimationLoadingFinish(WeatherMapbox map) {
        loadingBar.setVisibility(View.GONE);
        animationBar.setStartEndNowDate(map.getStartDate(), map.getEndDate(), map.getNowDate());
    }

    @Override
    public void onAnimationStart(WeatherMapbox map) {
        animationBar.setStartEndNowDate(map.getStartDate(), map.getEndDate(), map.getNowDate());
        animationBar.setState(AnimationBar.AnimationBarState.PLAYING);
    }

    @Override
    public void onAnimationProgressChanged(WeatherMapbox map, ZonedDateTime time, int percent) {
        animationBar.setDate(time);
        animationBar.setProgress(percent);
    }

    @Override
    public void onAnimationStop(WeatherMapbox map) {
        loadingBar.setVisibility(View.GONE);
        animationBar.setState(AnimationBar.AnimationBarState.STOPPED);
    }
}
