/*
 * Builds the weather map page: it wraps the map view in a layout with play/pause, a time slider
 * and a loading bar, and puts the chosen products on the map as stacked tile layers. Once the map
 * is loaded it is centred and setProducts runs. On resume the map is re-centred only for a pending
 * request, and the layers are rebuilt only when the chosen codes changed. Animation callbacks from
 * the map drive the slider, time text, loading bar and button icon. weatherMap is null before
 * loading and after onDestroyView, and each handler that touches it checks for that.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Map.WeatherMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * The map page. It shows the products chosen in the shared preferences "MapsConfiguration"
 * ("primaryProductCode" on top, then the string set "secondaryProductCodes"; a code may carry its
 * configuration as "code+config", else "Standard-Mercator") as tile product layers, or the default
 * radar product when none is chosen. The map is centred on BaronForecast.centerMapOnLocation (taken
 * once) or else the active location. Play/pause, a time slider and the frame time control the
 * animation; {@link #mapUpdated()} is called each time the products are set.
 */
public class BSMapFragment extends WeatherMapFragment implements WeatherMap.AnimationListener {
    static final String DEFAULT_CONFIG = "Standard-Mercator";
    static final float LOCATION_ZOOM = 7;

    protected WeatherMap weatherMap;
    /**
     * This is read in onCreateView, so a subclass must set it before the view is created.
     */
    protected boolean showControls = true;
    /**
     * The codes last put on the map; onResume compares them with the preferences to detect a
     * change.
     */
    private List<String> shownProducts;
    private ImageButton playButton;
    private SeekBar seekBar;
    private TextView timeText;
    private ProgressBar loadingBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_bs_map, container, false);
        ((ViewGroup) view.findViewById(R.id.bsMap_mapContainer)).addView(mapView, 0);
        view.findViewById(R.id.bsMap_controls).setVisibility(showControls ? View.VISIBLE : View.GONE);
        playButton = view.findViewById(R.id.bsMap_playButton);
        seekBar = view.findViewById(R.id.bsMap_seekBar);
        timeText = view.findViewById(R.id.bsMap_timeText);
        loadingBar = view.findViewById(R.id.bsMap_loadingBar);
        playButton.setOnClickListener(v -> togglePlay());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags are forwarded, because the progress set from
                // onAnimationProgressChanged reports fromUser false and would otherwise loop.
                if (fromUser && weatherMap != null) weatherMap.setAnimationProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Re-reads the animation state once a drag ends so the play/pause icon matches it.
                updateControls();
            }
        });
        getWeatherMapAsync(map -> {
            // The view may have been destroyed before the map arrived.
            if (getView() == null) return;
            weatherMap = map;
            map.setAnimationListener(this);
            // On first load the map falls back to the active location, and a resume only honours a
            // new centring request, which keeps the user's pan.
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
        // List.equals compares order as well as content, and order decides stacking, so a
        // reordering also rebuilds the layers.
        if (!getProductCodes().equals(shownProducts)) setProducts();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (weatherMap != null) weatherMap.pauseAnimation();
    }

    @Override
    public void onDestroyView() {
        if (weatherMap != null) {
            // The listener is cleared first so no later animation callback reaches this fragment's
            // views.
            weatherMap.setAnimationListener(null);
            weatherMap.stopAnimation();
            weatherMap.clear();
            weatherMap = null;
        }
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
        // Cleared after reading so a request is used once and a later resume does not move the map
        // again.
        BaronForecast.getInstance().centerMapOnLocation = null;
        if (location == null && orActiveLocation) location = BSActiveLocationManager.getInstance().getActiveLocation();
        if (location != null) weatherMap.moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), LOCATION_ZOOM);
    }

    /**
     * The codes of the chosen products, the top one first; the default radar product when none.
     */
    protected List<String> getProductCodes() {
        return chosenProductCodes(getContext());
    }

    protected List<String> getDefaultProductCodes() {
        return defaultProductCodes();
    }

    /** The codes in prefs "MapsConfiguration", the primary one first; the default radar product when none. */
    static List<String> chosenProductCodes(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE);
        List<String> codes = new ArrayList<>();
        String primary = prefs.getString("primaryProductCode", "");
        // An empty string, the default, means no primary product.
        if (!primary.isEmpty()) codes.add(primary);
        // The TreeSet sorts the secondary codes so they stack the same way on every load and skips
        // the primary. With primary "B" and set {"C", "A", "B"} the result is [B, A, C].
        for (String code : new TreeSet<>(prefs.getStringSet("secondaryProductCodes", Collections.emptySet()))) {
            if (!codes.contains(code)) codes.add(code);
        }
        return codes.isEmpty() ? defaultProductCodes() : codes;
    }

    static List<String> defaultProductCodes() {
        String code = BaronForecast.getInstance().getDefaultForecastRadarProductCode();
        // With no default code this is an empty list and setProducts adds no layers.
        return code == null ? new ArrayList<>() : Collections.singletonList(code);
    }

    /**
     * Replaces the map's layers with a tile product layer per chosen product.
     */
    protected void setProducts() {
        // Recorded before the map is rebuilt so onResume compares against what is shown.
        shownProducts = getProductCodes();
        weatherMap.stopAnimation();
        weatherMap.clear();
        for (int i = 0; i < shownProducts.size(); i++) {
            // The split limit of 2 turns "P+cfg+x" into ["P", "cfg+x"]. A code without "+" gives
            // one element and DEFAULT_CONFIG.
            String[] product = shownProducts.get(i).split("\\+", 2);
            TileProductLayerOptions options = new TileProductLayerOptions(product[0], product.length > 1 ? product[1] : DEFAULT_CONFIG);
            // With three products the z-indices are 3, 2 and 1, so the first code is on top.
            options.zIndex(shownProducts.size() - i);
            weatherMap.addLayer(TileProductLayer.class, options);
        }
        updateControls();
        mapUpdated();
    }

    private void togglePlay() {
        if (weatherMap == null) return;
        // Any state other than playing, including stopped, starts the animation.
        if (weatherMap.getAnimationState() == WeatherMap.PLAYING) weatherMap.pauseAnimation();
        else weatherMap.startAnimation();
        updateControls();
    }

    private void updateControls() {
        // With no map the play icon is shown.
        boolean playing = weatherMap != null && weatherMap.getAnimationState() == WeatherMap.PLAYING;
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        playButton.setContentDescription(getString(playing ? R.string.maps_pause : R.string.maps_play));
    }

    @Override
    public void onAnimationLoadingStart(WeatherMap map) {
        loadingBar.setProgress(0);
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationLoadingProgressChanged(WeatherMap map, int completed, int total) {
        // The max is set before the progress so a value above the old max is not clamped, for
        // example completed 12 of total 20.
        loadingBar.setMax(total);
        loadingBar.setProgress(completed);
        // The bar hides once all frames are loaded, even before the finish callback.
        loadingBar.setVisibility(completed < total ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAnimationLoadingFinish(WeatherMap map) {
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(WeatherMap map) {
        updateControls();
    }

    @Override
    public void onAnimationProgressChanged(WeatherMap map, ZonedDateTime time, int percent) {
        seekBar.setProgress(percent);
        // Formats the frame time in the device's 12- or 24-hour style.
        timeText.setText(DateFormat.getTimeFormat(getContext()).format(Date.from(time.toInstant())));
    }

    @Override
    public void onAnimationStop(WeatherMap map) {
        loadingBar.setVisibility(View.GONE);
        // Resetting the slider and time text marks that no frame is shown.
        seekBar.setProgress(0);
        timeText.setText("");
        updateControls();
    }
}
