/*
 * Adds a plain-text forecast summary for sharing by email on top of the alerts location model; the
 * constructors only forward to the parent.
 */
package com.sybemex.forecastsdk.models;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

public class BSLocationModel extends BSAlertsLocationModel {
    public BSLocationModel(double latitude, double longitude) {
        this(latitude, longitude, null, null);
    }

    public BSLocationModel(double latitude, double longitude, String locationNumber, String actualName) {
        this(new LatLng(latitude, longitude), locationNumber, actualName, actualName);
    }

    public BSLocationModel(LatLng coord, String locationNumber, String actualName, String nickName) {
        super(coord, locationNumber, actualName, nickName);
    }

    public BSLocationModel(BSLocationModel_v1 legacyModel) {
        super(legacyModel);
    }

    public BSLocationModel(JsonObject json, JsonDeserializationContext context) {
        super(json, context);
    }

    /**
     * Uses the first daily forecast's daytime period, falling back to its nighttime period. Only
     * when the daily list is null or empty does it use today's daytime forecast. Returns an empty
     * string when no forecast is found.
     */
    public String generateEmailForecast() {
        DailyForecast.Forecast weather = null;

        if (this.getDailyForecasts() != null && this.getDailyForecasts().size() > 0) {
            DailyForecast currWeather = this.getDailyForecasts().get(0);
            if (currWeather.daytimeForecast != null) {
                weather = currWeather.daytimeForecast;
            } else if (currWeather.nighttimeForecast != null) {
                weather = currWeather.nighttimeForecast;
            }
        } else if (this.getTodayForecast() != null && this.getTodayForecast().daytimeForecast != null){
            weather = this.getTodayForecast().daytimeForecast;
        }

        if (weather == null) {
            return ("");
        }

        // Read before the text is chosen, but used only in the weather-code branch.
        String desc = weather.precipitationProbability == null ? null : weather.precipitationProbability.getDescription();

        String emailString = "";

        String tempTxt = "Today's Forecast";
        tempTxt = tempTxt + " for " + this.getActualName() +  " is: \n\n";

        emailString = emailString + tempTxt;

        // Takes the first non-null of description, text and weather code text, and adds the
        // precipitation line only with the weather code text. A description of "Sunny" for a
        // location named Home gives "Today's Forecast for Home is: \n\nSunny\n".
        if (weather.description != null) {
            emailString = emailString + weather.description + '\n';
        } else if (weather.text != null) {
            emailString = emailString + weather.text + '\n';
        } else if (weather.weatherCodeText != null) {
            emailString = emailString + weather.weatherCodeText + '\n';
            if (desc != null) {
                emailString = emailString + "\nChance of precipitation: " + desc;
            }
        }

        return (emailString);
    }
}
