/*
 * Turns a response holding hourly_forecast.data into one forecast per entry, in server order, then
 * returns the list or, when built with single, only its first entry. Absent or JSON-null fields
 * become null through the ModelParsers readers; the weather_code object is required, and its
 * absence throws JSONException.
 */
package com.bradanor.velocityweather.Core.Parsers.Forecasts;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecastArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.bradanor.velocityweather.Core.Parsers.ModelParsers.date;
import static com.bradanor.velocityweather.Core.Parsers.ModelParsers.optString;
import static com.bradanor.velocityweather.Core.Parsers.ModelParsers.value;

/**
 * Parses "hourly_forecast" into a {@link HourlyForecastArray}, or into its first
 * {@link HourlyForecast} for a single-time request.
 */
public class HourlyForecastParser implements Parser<Object> {
    private final boolean single;

    public HourlyForecastParser() {
        this(false);
    }

    /**
     * @param single true to give the first forecast only (null when there is none)
     */
    public HourlyForecastParser(boolean single) {
        this.single = single;
    }

    @Override
    public Object parse(@NonNull String body) throws JSONException {
        JSONArray data = new JSONObject(body).getJSONObject("hourly_forecast").getJSONArray("data");
        HourlyForecastArray forecasts = new HourlyForecastArray();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            HourlyForecast forecast = new HourlyForecast();
            forecast.validBegin = date(item, "valid_begin");
            forecast.temperature = value(item, "temperature");
            forecast.feelsLike = value(item, "feels_like");
            forecast.windSpeed = value(item, "wind_speed");
            forecast.windDirection = value(item, "wind_direction");
            forecast.precipitationProbability = value(item, "precip_probability");
            // A missing or null weather_code fails the whole parse, while its value and text may
            // each be null.
            JSONObject weatherCode = item.getJSONObject("weather_code");
            forecast.weatherCodeValue = optString(weatherCode, "value");
            forecast.weatherCodeText = optString(weatherCode, "text");
            // optBoolean gives false when daylight is absent, so a missing flag cannot be told
            // apart from false.
            forecast.daylight = item.optBoolean("daylight");
            forecasts.add(forecast);
        }
        if (!single) return forecasts;
        // An empty data array gives null here, not an empty list or an exception.
        return forecasts.isEmpty() ? null : forecasts.get(0);
    }
}
