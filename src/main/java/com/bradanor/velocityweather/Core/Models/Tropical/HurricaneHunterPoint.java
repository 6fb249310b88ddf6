/*
 * One flight measurement: its position and time, with altitude and wind speed as values with
 * units.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import com.bradanor.velocityweather.Core.DataValue;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class HurricaneHunterPoint {
    public LatLng coordinate;
    public Date time;
    public DataValue altitude;
    public DataValue windSpeed;
}
