package com.bradanor.velocityweather.Core.Models.NWS;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Date;
import java.util.List;

/**
 * An NWS alert with the polygon it covers.
 */
public class AlertPolygon {
    public String id;
    /** The alert name, e.g. "Tornado Warning". */
    public String event;
    public Date expires;
    public List<LatLng> points;
    public int strokeColor;
    /** The bounds of {@link #points}. */
    public LatLngBounds bounds;
}
