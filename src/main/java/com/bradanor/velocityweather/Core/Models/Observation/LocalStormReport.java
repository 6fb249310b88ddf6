/*
 * Mutable holder for one local storm report. Magnitude is a DataValue, so it keeps its own unit.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.DataValue;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class LocalStormReport {
    public LatLng coordinate;
    public Date time;
    /** The kind of event, e.g. "Hail". */
    public String type;
    public DataValue magnitude;
    public String remarks;
}
