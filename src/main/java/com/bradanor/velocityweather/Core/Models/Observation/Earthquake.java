/*
 * Mutable holder for one earthquake. Magnitude and depth are DataValue, so each keeps the unit it
 * was reported in.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.DataValue;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class Earthquake {
    public String identifier;
    public LatLng coordinate;
    public Date issueTime;
    public DataValue magnitude;
    public DataValue depth;
}
