/*
 * Draws recent earthquakes as markers whose icon grows with magnitude. onCreate starts the loader
 * with maxAge, and the loaded list is kept. addMarkers filters that list by minimum magnitude and
 * age, builds or reuses one icon per whole magnitude through MediaManager's caches, and records
 * each marker with its earthquake. Changing either filter clears every marker and refilters the
 * kept list without a new request. The info window and marker selection both look up the
 * earthquake through the recorded markers.
 */
package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Observation.Earthquake;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is a wrapper of earthquakes layer. The layer will show custom made markers to
 * represent earthquake data on your map. Create this layer, add to the map, set OnEarthquakeClickListener
 * and layer will automatically download and add earthquakes data on layer.
 */
public final class EarthquakesLayer extends Layer implements EarthquakesLayerContract.LoadEarthquakesCallback {
    /**
     * Keys are markers and values are their earthquakes. It is filled in addMarkers and emptied in
     * clearMarkers.
     */
    private Map<Marker, Earthquake> earthquakesByMarker = new ConcurrentHashMap<>();
    private EarthquakesLayer.OnEarthquakeClickListener clickListener;

    private EarthquakesLayerContract.Loader loader;

    @Nullable
    private List<Earthquake> earthquakes;
    /**
     * Formats issue times as a short weekday and a 12-hour clock with AM/PM in the US locale, for
     * example Mon, 3:05 PM.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, h:mm aa", Locale.US);

    /**
     * Default filters are a magnitude of at least 4.0 and an issue time within the last 72 hours.
     */
    private float minMagnitude = 4.0f;
    private int maxAge = 72;

    private void addMarkers(List<Earthquake> earthquakes) {
        // The cutoff is now minus maxAge hours. The 60L forces long arithmetic so large ages do
        // not overflow int. With 72 hours, the cutoff is 259,200,000 ms before now.
        Date filterDate = new Date(new Date().getTime() - maxAge * 60L * 60 * 1000);
        for(Earthquake earthquake:earthquakes) {
            // Skips quakes below minMagnitude and those issued at or before the cutoff, since
            // after is strict.
            if(earthquake.magnitude.getSourceValue() < minMagnitude || !earthquake.issueTime.after(filterDate)) continue;

            Context context = getContext();
            // The magnitude is truncated, so 5.7 becomes 5, and icons are shared per whole
            // magnitude.
            int magnitude = (int)earthquake.magnitude.getSourceValue();

            // Values below 1 use the magnitude 1 icon, so a key never names 0 or a negative size.
            String cacheKey = "Earthquake_" + (magnitude < 1 ? 1 : magnitude);
            BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(cacheKey);
            if(descriptor == null) {
                magnitude = (magnitude < 1 ? 1 : magnitude);
                String bitmapKey = "Earthquake_" + magnitude;

                float density = context.getResources().getDisplayMetrics().density;
                // The icon side is 10 dp per magnitude unit, so magnitude 5 at a density of 2
                // gives 100 px.
                int size = (int)(magnitude * 10 * density);

                Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(bitmapKey);
                // A recycled cached bitmap cannot be drawn or wrapped, so it is rebuilt like a
                // missing one.
                if(bitmap == null || bitmap.isRecycled()) {
                    bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // Magnitudes above 4 get one color and the rest another. Both are drawn half
                    // transparent through alpha 128.
                    paint.setColor(Color.parseColor((magnitude > 4 ? "#490303" : "#034912")));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(128);

                    // One concentric circle per magnitude unit
                    for(int i = 1; i<=magnitude; i++) {
                        // The circles share a center and grow by 5 dp each. With magnitude 5 and
                        // density 2, the radii run from 10 to 50 px, and the outermost fills the
                        // 100 px icon. Overlapping translucent fills make the center darker.
                        canvas.drawCircle(size / 2, size / 2, i * 5 * density, paint);
                    }

                    MediaManager.getInstance().addBitmapToCache(bitmapKey, bitmap);
                }

                descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                // Both the bitmap and its descriptor are cached, so later markers of the same
                // magnitude skip drawing.
                MediaManager.getInstance().addBitmapDescriptorToCache(cacheKey, descriptor);
            }

            // Anchored at its center so the circles sit on the quake's coordinate, and drawn at
            // the layer's z-index.
            Marker marker = addMarker(new MarkerOptions()
                    .position(earthquake.coordinate)
                    .visible(true)
                    .anchor(0.5f, 0.5f)
                    .icon(descriptor)
                    .zIndex(getZIndex()));

            earthquakesByMarker.put(marker, earthquake);
        }
    }
    private void clearMarkers() {
        // Every recorded marker is removed from the map before the record is cleared, so no marker
        // is left untracked.
        for(Marker marker : earthquakesByMarker.keySet()) {
            removeMarker(marker);
        }

        earthquakesByMarker.clear();
    }
    /**
     * Use only after layer is downloaded the data. Returns the immutable list of loaded earthquakes or empty list.
     */
    public List<Earthquake> getEarthquakes() {
        // Returns a read-only view of the loaded list, or an empty list before loading.
        return earthquakes != null ? Collections.unmodifiableList(earthquakes) : Collections.<Earthquake>emptyList();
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
        View view = inflater.inflate(R.layout.wm_info_window_layout, null);

        TextView infoWindowTitle = view.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView infoWindowSubtitle = view.findViewById(R.id.wm_infoWindow_TextView_subtitle);

        ImageView infoWindowWeatherImageView = view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        ImageView infoWindowArrowImageView = view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

        infoWindowTitle.setText("Earthquake");
        infoWindowSubtitle.setText("No data");

        infoWindowWeatherImageView.setVisibility(View.GONE);
        infoWindowArrowImageView.setVisibility(View.GONE);

        // Markers that addMarkers did not record keep the default title and the No data text.
        Earthquake earthquake = earthquakesByMarker.get(marker);
        if(earthquake == null) return view;

        String text = "";
        text += "ID: " + earthquake.identifier;
        text += "\nCoordinate " + String.format(Locale.US, "[%.2f, %.2f]", earthquake.coordinate.latitude, earthquake.coordinate.longitude);
        if(earthquake.depth != null) {
            text += "\nDepth ";
            text += earthquake.depth.getStringWithUnit(Units.Meter, Units.Foot);
        }
        // Magnitude is shown as its raw source value followed by its units.
        text += "\nMagnitude " + earthquake.magnitude.getSourceValue() + " " + earthquake.magnitude.getUnits();
        text += "\nIssue time " + dateFormat.format(earthquake.issueTime);

        infoWindowSubtitle.setText(text);
        return view;
    }
    /**
     * Returns the recent earthquake age value; the max avilable hours to show, when earthquakes
     * is appeared on layer.
     */
    public int getMaxAge() {
        return maxAge;
    }
    /**
     * Returns the value of the minimum magnitude of earthquakes.
     */
    public float getMinMagnintude() {
        return minMagnitude;
    }
    @Override
    protected void onCreate(LayerOptions options) {
        // Fails unless the options are EarthquakesLayerOptions. Nothing else from the options is
        // read here.
        Preconditions.checkInstanceOf(options, EarthquakesLayerOptions.class);

        loader = new EarthquakesLoader();
        // The request uses the maxAge current at creation. Later setMaxAge calls only refilter
        // what was already loaded.
        loader.getEarthquakes(maxAge, this);
    }
    @Override
    protected void onDestroy() {
        // Any pending request is cancelled before the markers are cleared.
        loader.cancel();
        loader = null;
        clearMarkers();
        clickListener = null;
    }
    @Override
    public void onEarthquakesLoaded(@NonNull List<Earthquake> earthquakes) {
        // Kept so setMinMagnintude and setMaxAge can rebuild the markers later.
        this.earthquakes = earthquakes;

        addMarkers(earthquakes);
    }
    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {
        // Null for a marker this layer did not record, and the listener then receives null.
        Earthquake earthquake = earthquakesByMarker.get(marker);

        if(isUseInfoWindow()) {
            marker.showInfoWindow();
        }

        if(clickListener != null) {
            clickListener.onClick(earthquake, false);
        }

        return true;
    }
    /**
     * This method set the earthquake age in hours, which is the max avilable age; 3 days as default.
     * Only earthquakes that occurred within this many hours before now are displayed on your map.
     @param maxAge The max age in hours.
     */
    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;

        // All markers are removed even before data has loaded. With no list yet, nothing is added
        // back.
        clearMarkers();
        if(earthquakes == null) return;

        addMarkers(earthquakes);
    }
    /**
     * This method used to set OnEarthquakeClickListener, which is called when marker layer is pressed.
     */
    public void setOnEarthquakeClickListener(EarthquakesLayer.OnEarthquakeClickListener listener) {
        clickListener = listener;
    }
    /**
     * This method will set the minimum magnitude, which you want to display on your map. This is the per-layer
     * filter.
     */
    public void setMinMagnintude(float magnitude) {
        this.minMagnitude = magnitude;

        // Refilters the kept list with the new threshold, with no new request.
        clearMarkers();
        if(earthquakes == null) return;

        addMarkers(earthquakes);
    }
    @Override
    public void onDataNotAvailable() { }

    /**
     * Interface definition for a callback to be invoked when the earthquake marker is clicked.
     */
    public interface OnEarthquakeClickListener {
        /**
         * Called when the marker is clicked.
         */
        void onClick(Earthquake earthquake, boolean checked);
    }
}
