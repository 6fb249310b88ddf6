package com.bradanor.velocityweather.Core.Models.PointQuery;

import com.bradanor.velocityweather.Core.DataValue;
import com.google.android.gms.maps.model.LatLng;

/**
 * The value of a map product at a point.
 */
public class PointQuery {
    public LatLng coordinate;
    public String productCode;
    public DataValue value;
}
