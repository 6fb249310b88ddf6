/*
 * Stand-in for the Mapbox annotation plugin's SymbolManager (the SDK's native renderer runs on devices
 * only): adds its GeoJSON source and symbol layer to the style below the layer named, keeps the
 * settings the code sets. It makes no symbols, so its listeners are never called.
 */
package com.mapbox.mapboxsdk.plugins.annotation;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

public class SymbolManager {
    private static int managers;
    private final SymbolLayer layer;

    public SymbolManager(@NonNull MapView mapView, @NonNull MapboxMap mapboxMap, @NonNull Style style, String belowLayerId) {
        int n = managers++;
        GeoJsonSource source = new GeoJsonSource("mapbox-android-symbol-source-" + n);
        layer = new SymbolLayer("mapbox-android-symbol-layer-" + n, source.getId());
        style.addSource(source);
        if (belowLayerId != null) style.addLayerBelow(layer, belowLayerId);
        else style.addLayer(layer);
    }

    public void setIconAllowOverlap(Boolean value) {
        layer.setProperties(PropertyFactory.iconAllowOverlap(value));
    }

    public void setIconIgnorePlacement(Boolean value) {
        layer.setProperties(PropertyFactory.iconIgnorePlacement(value));
    }

    public void addClickListener(@NonNull OnSymbolClickListener listener) {
    }

    public void addDragListener(@NonNull OnSymbolDragListener listener) {
    }

    public void onDestroy() {
    }
}
