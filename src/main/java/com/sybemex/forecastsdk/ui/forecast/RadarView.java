package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.ui.maps.SimpleMapFragment;

/**
 * A small radar map of a location (a {@link SimpleMapFragment} with the default radar product,
 * shown while the view is attached, as a child of the fragment holding the view) and a map button
 * that asks the delegate for the full map, centred on the location.
 */
public class RadarView extends FrameLayout {
    public interface RadarViewDelegate {
        void radarViewMapButtonPressed();
    }

    public RadarViewDelegate delegate;
    private final View mapContainer;
    private BSLocationModel location;
    private SimpleMapFragment map;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_radar, this);
        mapContainer = findViewById(R.id.radar_map_container);
        // one container id per radar view, as several pages hold one
        mapContainer.setId(View.generateViewId());
        findViewById(R.id.radar_map_button).setOnClickListener(v -> {
            BaronForecast.getInstance().centerMapOnLocation = location;
            if (delegate != null) delegate.radarViewMapButtonPressed();
        });
    }

    public void setLocation(BSWeatherLocationModel model) {
        if (!(model instanceof BSLocationModel) || model == location) return;
        location = (BSLocationModel) model;
        if (map != null) map.setLocation(location, false);
        else if (isAttachedToWindow()) showMap();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (map == null && location != null) showMap();
    }

    private void showMap() {
        map = new SimpleMapFragment(false, false);
        map.useDefaultRadarProduct = true;
        map.setLocation(location, false);
        FragmentManager.findFragment(this).getChildFragmentManager().beginTransaction()
                .replace(mapContainer.getId(), map).commitNowAllowingStateLoss();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (map != null && map.isAdded() && !map.getParentFragmentManager().isDestroyed()) {
            map.getParentFragmentManager().beginTransaction().remove(map).commitNowAllowingStateLoss();
        }
        map = null;
        super.onDetachedFromWindow();
    }
}
