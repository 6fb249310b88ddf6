/*
 * Shows buoy observations as clustered map markers. On creation it asks the loader for buoys,
 * wraps each result in a BuoyClusterItem and adds them to the cluster manager, which draws them
 * with BuoyClusterRenderer. Tapping a marker opens its info window when the layer uses one and
 * passes the buoy to the click listener. The info window lists whichever readings the buoy has.
 */
package com.bradanor.velocityweather.Map.Layers.Buoys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.ClusterLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class is a wrapper of buoys layer. The layer shows clustered markers to represent buoy data
 * on your map. Create this layer, add it to the map, set OnBuoyClickListener and the layer will
 * automatically download and add buoy data on layer.
 */
public final class BuoysLayer extends ClusterLayer<BuoyClusterItem> implements BuoysLayerContract.LoadBuoysCallback {
    /**
     * Public, and set to null in onDestroy. onCreate uses it to start the request, with this layer
     * as the callback.
     */
    public BuoysLoader loader = new BuoysLoader();
    private BuoysLayer.OnBuoyClickListener clickListener;

    @Override
    protected DefaultClusterRenderer<BuoyClusterItem> getClusterRenderer(ClusterManager<BuoyClusterItem> clusterManager) {
        return new BuoyClusterRenderer(getContext(), this, clusterManager);
    }
    /**
     * Builds the contents of the info window of a marker. You may provide custom info
     * window by override this method.
     * @param context The context of the activity.
     * @param marker The Google Maps marker opened info window.
     * @return Ready to use view.
     */
    @Override
    protected View getInfoContents(Context context, Marker marker) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so a fresh view is built on every call.
        View view = inflater.inflate(R.layout.wm_info_window_layout, null);

        TextView infoWindowTitle = view.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView infoWindowSubtitle = view.findViewById(R.id.wm_infoWindow_TextView_subtitle);

        ImageView infoWindowWeatherImageView = view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        ImageView infoWindowArrowImageView = view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

        // These defaults stay when the marker has no buoy. Both image views are hidden because
        // this window shows only text.
        infoWindowTitle.setText("Buoy");
        infoWindowSubtitle.setText("No data");

        infoWindowWeatherImageView.setVisibility(View.GONE);
        infoWindowArrowImageView.setVisibility(View.GONE);

        Buoy buoy = getClusterItem(marker).getBuoy();
        if(buoy == null) return view;

        // Formatted with the US locale so the decimal separator is always a point, giving for
        // example [29.23, -88.45].
        String subtitle = "Coordinate " + String.format(Locale.US, "[%.2f, %.2f]", buoy.coordinate.latitude, buoy.coordinate.longitude);
        // Each reading is appended on its own line only when present. Temperature, wind, wave
        // height and water temperature are passed one metric and one imperial unit, while the
        // period and pressure use the no-argument form.
        if(buoy.temperature != null) {
            subtitle += "\nTemperature ";
            subtitle += buoy.temperature.getStringWithUnit(Units.Celsius, Units.Fahrenheit);
        }
        if(buoy.windSpeed != null) {
            subtitle += "\nWind ";
            subtitle += buoy.windSpeed.getStringWithUnit(Units.MeterPerSecond, Units.MilePerHour);
        }
        if(buoy.waveHeight != null) {
            subtitle += "\nWaves height ";
            subtitle += buoy.waveHeight.getStringWithUnit(Units.Meter, Units.Foot);
        }
        if(buoy.waveDomPeriod != null) {
            subtitle += "\nWawe Dom Period ";
            subtitle += buoy.waveDomPeriod.getStringWithUnit();
        }
        if(buoy.waterTemperature != null) {
            subtitle += "\nWater Temperature ";
            subtitle += buoy.waterTemperature.getStringWithUnit(Units.Celsius, Units.Fahrenheit);
        }
        if(buoy.pressure != null) {
            subtitle += "\nPressure ";
            subtitle += buoy.pressure.getStringWithUnit();
        }
        infoWindowSubtitle.setText(subtitle);

        return view;
    }
    /**
     * This method used to set OnBuoyClickListener, which is called when marker layer is pressed.
     * @param listener The OnBuoyClickListener to set.
     */
    public void setOnBuoyClickListener(BuoysLayer.OnBuoyClickListener listener) {
        clickListener = listener;
    }
    @Override
    protected void onClusterItemClick(Marker marker, BuoyClusterItem clusterItem) {
        // The info window opens only when the layer is set to use it. The listener is called
        // either way, and checked is always false.
        if(isUseInfoWindow()) {
            marker.showInfoWindow();
        }

        if(clickListener != null) {
            clickListener.onClick(clusterItem.getBuoy(), false);
        }
    }
    @Override
    protected void onCreate(LayerOptions options) {
        super.onCreate(options);
        // Loading starts right after the base layer is set up, and the results arrive in
        // onBuoysLoaded.
        loader.getBuoys(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dropping the listener means no later click reaches application code after teardown.
        clickListener = null;
        loader.cancel();
        loader = null;
    }
    @Override
    public void onBuoysLoaded(@NonNull List<Buoy> observations) {
        // Items are built first and added in one call, so the cluster manager receives the whole
        // batch at once. An empty list adds nothing.
        List<BuoyClusterItem> items = new ArrayList<>();
        for (int i = 0; i<observations.size(); i++){
            items.add(new BuoyClusterItem(observations.get(i)));
        }

        addClusterItems(items);
    }
    @Override
    public void onDataNotAvailable() { }

    /**
     * Interface definition for a callback to be invoked when the buoy marker is clicked.
     */
    public interface OnBuoyClickListener {
        /**
         * Called when the marker is clicked.
         */
        void onClick(Buoy buoy, boolean checked);
    }
}
