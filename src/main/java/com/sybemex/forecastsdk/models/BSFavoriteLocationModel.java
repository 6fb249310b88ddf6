/*
 * A location the user saved. BSFavLocManager keeps the list of them, and save() persists it.
 */
package com.sybemex.forecastsdk.models;

import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

public class BSFavoriteLocationModel extends BSLocationModel {
    public BSFavoriteLocationModel(double latitude, double longitude) {
        super(latitude, longitude);
    }

    public BSFavoriteLocationModel(JsonObject json, JsonDeserializationContext context) {
        super(json, context);
    }

    @Override
    public void save() {
        BSFavLocManager.getInstance().save();
    }
}
