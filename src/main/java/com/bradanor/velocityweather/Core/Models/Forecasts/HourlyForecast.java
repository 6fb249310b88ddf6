/*
 * Mutable holder for one forecast hour. Its measured fields are DataValue, so readers convert them
 * through getValue to metric or imperial.
 */
package com.bradanor.velocityweather.Core.Models.Forecasts;

import com.bradanor.velocityweather.Core.DataValue;

import java.util.Date;

/**
 * The forecast of one hour.
 */
public class HourlyForecast {
    public Date validBegin;
    public DataValue temperature;
    public DataValue feelsLike;
    public DataValue windSpeed;
    public DataValue windDirection;
    public DataValue precipitationProbability;
    public String weatherCodeValue;
    public String weatherCodeText;
    public boolean daylight;
}
