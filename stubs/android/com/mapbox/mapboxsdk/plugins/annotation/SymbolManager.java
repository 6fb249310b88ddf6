/*
 * Stand-in for the Mapbox annotation plugin's SymbolManager (the SDK's native renderer runs on devices
 * only): adds its GeoJSON source and symbol layer to the style below the layer named, keeps the
 * settings and listeners the code sets.
 *
 * Hooks for tests (not in the real type): performClick(Symbol), performDrag(Symbol).
 */
package com.mapbox.mapboxsdk.plugins.annotation;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.List;

public class SymbolManager {
    private static int managers;
    private final SymbolLayer layer;
    private final List<OnSymbolClickListener> clickListeners = new ArrayList<>();
    private final List<OnSymbolDragListener> dragListeners = new ArrayList<>();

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
        clickListeners.add(listener);
    }

    public void addDragListener(@NonNull OnSymbolDragListener listener) {
        dragListeners.add(listener);
    }

    /** Test hook: a tap on the symbol; the click listeners in order until one consumes it. */
    public boolean performClick(@NonNull Symbol symbol) {
        for (OnSymbolClickListener l : new ArrayList<>(clickListeners)) if (l.onAnnotationClick(symbol)) return true;
        return false;
    }

    /** Test hook: the symbol dragged (started, moved, finished). */
    public void performDrag(@NonNull Symbol symbol) {
        for (OnSymbolDragListener l : new ArrayList<>(dragListeners)) {
            l.onAnnotationDragStarted(symbol);
            l.onAnnotationDrag(symbol);
            l.onAnnotationDragFinished(symbol);
        }
    }
}
