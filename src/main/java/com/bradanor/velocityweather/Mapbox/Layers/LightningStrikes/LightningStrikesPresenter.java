/*
 * Turns each strike into a GeoJSON point feature tagged with the id of its icon, then applies the
 * collection once the map's style is available. The first presentation on a style registers both
 * icon bitmaps, the source and the symbol layer; later presentations only swap the source's data.
 * removeLightningStrikes takes away the layer and the source but leaves the images, so the next
 * presentation builds the layer again and reuses the icons. afterCancelAnimation reloads the
 * current strikes only while the WeatherMapbox still lists this layer.
 */
package com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesContract;
import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.List;

import static com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes.LightningStrikesLayer.LIGHTNINGS_LAYER_ID;
import static com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes.LightningStrikesLayer.LIGHTNINGS_SOURCE_ID;
import static com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes.LightningStrikesLayer.LIGHTNING_STRIKE_INTENSITY_PROPERTY;
import static com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes.LightningStrikesLayer.NEGATIVE_LIGHTNING_ICON_ID;
import static com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes.LightningStrikesLayer.POSITIVE_LIGHTNING_ICON_ID;

/**
 * Draws lightning strikes as a GeoJSON source and a symbol layer: a "+" icon for a positive
 * strike, a "-" icon for a negative one. Each presentation replaces the strikes drawn before.
 */
public class LightningStrikesPresenter implements LightningStrikesContract.Presenter {
    private final Context context;
    private final WeatherMapbox weatherMap;
    private final LightningStrikesLayer layer;

    public LightningStrikesPresenter(Context context, WeatherMapbox weatherMap, LightningStrikesLayer layer) {
        this.context = context;
        this.weatherMap = weatherMap;
        this.layer = layer;
    }

    @Override
    public void presentLightningStrikes(List<LightningStrike> lightningStrikes) {
        List<Feature> features = new ArrayList<>();
        for (LightningStrike strike : lightningStrikes) {
            // GeoJSON puts longitude first.
            Feature feature = Feature.fromGeometry(Point.fromLngLat(strike.coordinate.longitude, strike.coordinate.latitude));
            // The property holds the icon id itself, so the symbol layer can pick the image
            // straight from it; an amplitude of exactly 0 counts as positive.
            feature.addStringProperty(LIGHTNING_STRIKE_INTENSITY_PROPERTY,
                    strike.amplitude < 0 ? NEGATIVE_LIGHTNING_ICON_ID : POSITIVE_LIGHTNING_ICON_ID);
            features.add(feature);
        }
        FeatureCollection collection = FeatureCollection.fromFeatures(features);
        // The collection is built now and applied in the getStyle callback, which runs once the
        // style is loaded.
        weatherMap.getMap().getStyle(style -> showStrikes(collection, style));
    }

    @Override
    public void removeLightningStrikes() {
        // The layer is removed before its source, because Mapbox does not remove a source that a
        // layer still uses.
        weatherMap.removeLayerWithId(LIGHTNINGS_LAYER_ID);
        weatherMap.removeSourceWithId(LIGHTNINGS_SOURCE_ID);
    }

    /**
     * The animation was cancelled: its frame gives way to the strikes of now, if the layer is
     * still on the map.
     */
    @Override
    public void afterCancelAnimation() {
        removeLightningStrikes();
        if (weatherMap.getLayersByType(LightningStrikesLayer.class).contains(layer)) {
            layer.loadCurrentState();
        }
    }

    private void showStrikes(FeatureCollection collection, @NonNull Style style) {
        GeoJsonSource source = style.getSourceAs(LIGHTNINGS_SOURCE_ID);
        // When the source is already present, only its data is replaced; the images and the layer
        // are not added again.
        if (source != null) {
            source.setGeoJson(collection);
            return;
        }
        // Images are added only when missing, because removeLightningStrikes leaves them on the
        // style.
        if (style.getImage(POSITIVE_LIGHTNING_ICON_ID) == null) style.addImage(POSITIVE_LIGHTNING_ICON_ID, icon(true));
        if (style.getImage(NEGATIVE_LIGHTNING_ICON_ID) == null) style.addImage(NEGATIVE_LIGHTNING_ICON_ID, icon(false));
        style.addSource(new GeoJsonSource(LIGHTNINGS_SOURCE_ID, collection));
        SymbolLayer symbolLayer = new SymbolLayer(LIGHTNINGS_LAYER_ID, LIGHTNINGS_SOURCE_ID);
        // The {property} token makes each feature use the image named by its property value;
        // ignoring placement and allowing overlap keep every strike drawn even where icons crowd.
        symbolLayer.setProperties(
                PropertyFactory.iconImage("{" + LIGHTNING_STRIKE_INTENSITY_PROPERTY + "}"),
                PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconAllowOverlap(true));
        weatherMap.addLayer(symbolLayer, layer.getLayerType(), layer.getZIndex());
    }

    /** A yellow "+" (positive) or "-" (negative) of 12 dp with a dark outline. */
    private Bitmap icon(boolean positive) {
        // At density 3 the icon is 36 px: the lines run from 6 to 30 px through the centre at 18,
        // 12 px wide on the grey pass and 6 px on the yellow one.
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.max(4, (int) (12 * density));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The grey pass is drawn first and wider, so the yellow stroke on top leaves a dark rim
        // around it.
        for (int pass = 0; pass < 2; pass++) {
            paint.setColor(pass == 0 ? Color.DKGRAY : Color.YELLOW);
            paint.setStrokeWidth(size / (pass == 0 ? 3f : 6f));
            canvas.drawLine(size / 6f, size / 2f, size * 5 / 6f, size / 2f, paint);
            if (positive) canvas.drawLine(size / 2f, size / 6f, size / 2f, size * 5 / 6f, paint);
        }
        return bitmap;
    }
}
