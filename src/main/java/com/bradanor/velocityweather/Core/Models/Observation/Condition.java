/*
 * Mutable holder for one station observation, as parsed from a METAR response. Temperature is a
 * DataValue, so it can be shown in either measurement system.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.DataValue;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * Observed weather (METAR) at a station.
 */
public class Condition {
    public String station;
    public LatLng coordinate;
    public Date time;
    public DataValue temperature;
    public String weatherCodeValue;
    public String weatherCodeText;
    public boolean daylight;
}
