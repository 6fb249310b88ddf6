/*
 * List type holding one DailyForecast per day.
 */
package com.bradanor.velocityweather.Core.Models.Forecasts;

import java.util.ArrayList;

public class DailyForecastArray extends ArrayList<DailyForecast> {
}
