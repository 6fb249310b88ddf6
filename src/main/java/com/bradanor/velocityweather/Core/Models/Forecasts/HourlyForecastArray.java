/*
 * List type holding one HourlyForecast per forecast hour.
 */
package com.bradanor.velocityweather.Core.Models.Forecasts;

import java.util.ArrayList;

public class HourlyForecastArray extends ArrayList<HourlyForecast> {
}
