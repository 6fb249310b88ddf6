package com.bradanor.velocityweather.Map.Layers.MetarPin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;

/**
 * What a METAR pin shows: the place, the observed weather of the nearest station and the alerts
 * at the place (null when they could not be loaded).
 */
public class MetarPinData {
    @NonNull private final Placemark placemark;
    @NonNull private final Condition condition;
    @Nullable private AlertPolygonArray alerts;

    public MetarPinData(@NonNull Placemark placemark, @NonNull Condition condition) {
        this.placemark = placemark;
        this.condition = condition;
    }

    @NonNull
    public Placemark getPlacemark() {
        return placemark;
    }

    @NonNull
    public Condition getCondition() {
        return condition;
    }

    @Nullable
    public AlertPolygonArray getAlerts() {
        return alerts;
    }

    public void setAlerts(@Nullable AlertPolygonArray alerts) {
        this.alerts = alerts;
    }
}
