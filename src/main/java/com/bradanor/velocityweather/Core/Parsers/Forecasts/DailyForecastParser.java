/*
 * Turns a response holding basic_forecast.data into daily forecasts, each with a daytime and a
 * nighttime half read by part. parse builds the whole list first; the single flag chosen at
 * construction then decides whether the list or only its first entry is returned. The ModelParsers
 * readers give null for absent or JSON-null fields, while a malformed body or a missing
 * weather_code throws JSONException.
 */
package com.bradanor.velocityweather.Core.Parsers.Forecasts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecastArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.bradanor.velocityweather.Core.Parsers.ModelParsers.date;
import static com.bradanor.velocityweather.Core.Parsers.ModelParsers.optString;
import static com.bradanor.velocityweather.Core.Parsers.ModelParsers.value;

/**
 * Parses "basic_forecast" into a {@link DailyForecastArray}, or into its first
 * {@link DailyForecast} for a single-date request.
 */
public class DailyForecastParser implements Parser<Object> {
    /**
     * Fixed per instance, so one parser always answers the same way; callers cast the Object
     * result to match the flag.
     */
    private final boolean single;

    public DailyForecastParser() {
        this(false);
    }

    /**
     * @param single true to give the first forecast only (null when there is none)
     */
    public DailyForecastParser(boolean single) {
        this.single = single;
    }

    @Override
    public Object parse(@NonNull String body) throws JSONException {
        JSONArray data = new JSONObject(body).getJSONObject("basic_forecast").getJSONArray("data");
        DailyForecastArray forecasts = new DailyForecastArray();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            DailyForecast forecast = new DailyForecast();
            forecast.daytimeForecast = part(item, "daytime");
            forecast.nighttimeForecast = part(item, "nighttime");
            forecasts.add(forecast);
        }
        // With single set, an empty data array gives null rather than an exception or an empty
        // list.
        if (!single) return forecasts;
        return forecasts.isEmpty() ? null : forecasts.get(0);
    }

    @Nullable
    private static DailyForecast.Forecast part(JSONObject json, String name) throws JSONException {
        // isNull is true for both a missing key and a JSON null, so a day without one half keeps
        // that half null.
        if (json.isNull(name)) return null;
        JSONObject item = json.getJSONObject(name);
        DailyForecast.Forecast forecast = new DailyForecast.Forecast();
        forecast.validBegin = date(item, "valid_begin");
        forecast.temperature = value(item, "temperature");
        forecast.precipitationProbability = value(item, "precip_probability");
        // getJSONObject throws when weather_code is missing or null, which fails the whole parse;
        // its value and text may each be null.
        JSONObject weatherCode = item.getJSONObject("weather_code");
        forecast.weatherCodeValue = optString(weatherCode, "value");
        forecast.weatherCodeText = optString(weatherCode, "text");
        forecast.description = optString(item, "description");
        forecast.text = optString(item, "text");
        return forecast;
    }
}
