/*
 * Stand-in for the Mapbox map SDK's Style (the SDK's native renderer runs on devices only): the
 * sources (by id), layers (in drawing order, bottom first) and images of the map's style. It starts
 * with those of the style JSON the map fetched (see MapboxMap.setStyle) and keeps what the code adds
 * and removes; as in the SDK, a second source or layer with a taken id, or a layer placed at or
 * beside a layer that is not there, is refused with an exception, and a source a layer still uses is
 * not removed. It draws nothing.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {
    private final Builder builder;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    private boolean fullyLoaded;

    Style(Builder builder) {
        this.builder = builder;
    }

    /** Takes the sources and layers of a style JSON (version 8); geojson sources with inline data keep their features. */
    void load(String json) {
        JsonObject style = JsonParser.parseString(json).getAsJsonObject();
        if (style.has("sources")) {
            for (Map.Entry<String, JsonElement> e : style.getAsJsonObject("sources").entrySet()) {
                JsonObject s = e.getValue().getAsJsonObject();
                boolean inline = "geojson".equals(s.get("type").getAsString()) && s.has("data") && s.get("data").isJsonObject();
                addSource(inline ? new GeoJsonSource(e.getKey(), FeatureCollection.fromJson(s.get("data").toString())) : new Source(e.getKey()) { });
            }
        }
        if (style.has("layers")) {
            for (JsonElement e : style.getAsJsonArray("layers")) {
                JsonObject l = e.getAsJsonObject();
                addLayer(new StyleLayer(l.get("id").getAsString(), l.has("source") ? l.get("source").getAsString() : null, l.get("type").getAsString()));
            }
        }
        fullyLoaded = true;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    public String getUri() {
        return builder.uri;
    }

    //region sources
    public List<Source> getSources() {
        return new ArrayList<>(sources.values());
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String sourceId) {
        return (T) sources.get(sourceId);
    }

    public void addSource(@NonNull Source source) {
        if (sources.containsKey(source.getId())) throw new IllegalStateException("Source " + source.getId() + " already exists");
        sources.put(source.getId(), source);
    }

    /** Refused (false) when no such source is in the style or a layer still uses it. */
    public boolean removeSource(@NonNull Source source) {
        if (sources.get(source.getId()) != source) return false;
        for (Layer l : layers) if (source.getId().equals(l.getSourceId())) return false;
        sources.remove(source.getId());
        return true;
    }
    //endregion

    //region layers
    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public Layer getLayer(String id) {
        int i = indexOf(id);
        return i < 0 ? null : layers.get(i);
    }

    @SuppressWarnings("unchecked")
    public <T extends Layer> T getLayerAs(String layerId) {
        return (T) getLayer(layerId);
    }

    public boolean removeLayer(@NonNull Layer layer) {
        return layers.remove(layer);
    }

    public void addLayer(@NonNull Layer layer) {
        addLayerAt(layer, layers.size());
    }

    public void addLayerAbove(@NonNull Layer layer, @NonNull String above) {
        addLayerAt(layer, placeOf(above) + 1);
    }

    public void addLayerBelow(@NonNull Layer layer, @NonNull String below) {
        addLayerAt(layer, placeOf(below));
    }

    public void addLayerAt(@NonNull Layer layer, int index) {
        if (indexOf(layer.getId()) >= 0) throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        if (index < 0 || index > layers.size()) throw new IllegalStateException("Invalid index " + index + " for " + layer.getId());
        layers.add(index, layer);
    }

    private int placeOf(String id) {
        int i = indexOf(id);
        if (i < 0) throw new IllegalStateException("Could not find layer " + id);
        return i;
    }

    private int indexOf(String id) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).getId().equals(id)) return i;
        return -1;
    }
    //endregion

    //region images
    public void addImage(@NonNull String name, @NonNull Bitmap image) {
        images.put(name, image);
    }

    public Bitmap getImage(@NonNull String id) {
        return images.get(id);
    }

    public void removeImage(@NonNull String name) {
        images.remove(name);
    }
    //endregion

    public interface OnStyleLoaded {
        void onStyleLoaded(@NonNull Style style);
    }

    public static class Builder {
        private String uri;

        public Builder fromUri(@NonNull String uri) {
            this.uri = uri;
            return this;
        }

        public String getUri() {
            return uri;
        }
    }

    /** A layer of the style JSON, of its own type (background, fill, ...). */
    private static final class StyleLayer extends Layer {
        private final String type;

        StyleLayer(String id, String sourceId, String type) {
            super(id, sourceId);
            this.type = type;
        }

        @Override
        public String toString() {
            return type + ":" + super.toString();
        }
    }
}
