/*
 * List type of places, returned by APIGeocode.getCities.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import java.util.ArrayList;

public class PlacemarkArray extends ArrayList<Placemark> {
}
