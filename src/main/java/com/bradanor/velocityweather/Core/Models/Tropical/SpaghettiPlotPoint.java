/*
 * One position on a model's track and the time it applies to.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class SpaghettiPlotPoint {
    public LatLng coordinate;
    public Date time;
}
