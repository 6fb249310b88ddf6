/*
 * Stand-in for the Mapbox map SDK's GeoJsonSource (the SDK's native renderer runs on devices only):
 * holds the FeatureCollection last set (com.mapbox.geojson, real); the stand-in map queries its
 * features.
 */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoJsonSource extends Source {
    private volatile FeatureCollection features = FeatureCollection.fromFeatures(new ArrayList<>());

    public GeoJsonSource(String id) {
        this(id, (GeoJsonOptions) null);
    }

    public GeoJsonSource(String id, GeoJsonOptions options) {
        super(id);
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

    /** The features set last (every caller passes no filter). */
    public List<Feature> querySourceFeatures(Expression filter) {
        return new ArrayList<>(features.features() == null ? Collections.emptyList() : features.features());
    }
}
