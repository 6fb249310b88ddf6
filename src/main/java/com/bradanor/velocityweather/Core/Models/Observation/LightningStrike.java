package com.bradanor.velocityweather.Core.Models.Observation;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class LightningStrike {
    public LatLng coordinate;
    public Date time;
    /** Peak current in kA; the sign is the polarity of the strike. */
    public double amplitude;
}
