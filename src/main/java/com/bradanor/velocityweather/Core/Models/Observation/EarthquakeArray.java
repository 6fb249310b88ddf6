/*
 * List type of earthquakes, returned by APIObservation.getEarthquakes.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import java.util.ArrayList;

public class EarthquakeArray extends ArrayList<Earthquake> {
}
