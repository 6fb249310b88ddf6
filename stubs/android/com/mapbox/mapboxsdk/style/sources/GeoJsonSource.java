/*
 * Stand-in for the Mapbox map SDK's GeoJsonSource (the SDK's native renderer runs on devices only):
 * holds the FeatureCollection last set (com.mapbox.geojson, real) and its options; the stand-in map
 * queries its features.
 */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoJsonSource extends Source {
    private final GeoJsonOptions options;
    private volatile FeatureCollection features = FeatureCollection.fromFeatures(new ArrayList<>());

    public GeoJsonSource(String id) {
        this(id, (GeoJsonOptions) null);
    }

    public GeoJsonSource(String id, GeoJsonOptions options) {
        super(id);
        this.options = options;
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        this(id, (GeoJsonOptions) null);
        setGeoJson(features);
    }

    public GeoJsonSource(String id, Feature feature) {
        this(id, FeatureCollection.fromFeature(feature));
    }

    public void setGeoJson(FeatureCollection featureCollection) {
        features = featureCollection == null ? FeatureCollection.fromFeatures(new ArrayList<>()) : featureCollection;
    }

    /** The features set last (at zoom 0 for the filter), those the filter takes when it is not null. */
    public List<Feature> querySourceFeatures(Expression filter) {
        List<Feature> all = features.features() == null ? Collections.emptyList() : features.features();
        if (filter == null) return new ArrayList<>(all);
        List<Feature> taken = new ArrayList<>();
        for (Feature f : all) if (Boolean.TRUE.equals(filter.evaluate(f, 0))) taken.add(f);
        return taken;
    }

    /** Test hook (not in the real type): the options given at construction, or null. */
    public GeoJsonOptions getOptions() {
        return options;
    }
}
