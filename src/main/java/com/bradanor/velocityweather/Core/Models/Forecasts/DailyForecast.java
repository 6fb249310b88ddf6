package com.bradanor.velocityweather.Core.Models.Forecasts;

import com.bradanor.velocityweather.Core.DataValue;

import java.util.Date;

/**
 * The forecast of one day, in a daytime and a nighttime part.
 */
public class DailyForecast {
    public Forecast daytimeForecast;
    public Forecast nighttimeForecast;

    public static class Forecast {
        public Date validBegin;
        public DataValue temperature;
        /** Probability in percent; its description names the kind of precipitation. */
        public DataValue precipitationProbability;
        public String weatherCodeValue;
        public String weatherCodeText;
        public String description;
        public String text;
    }
}
