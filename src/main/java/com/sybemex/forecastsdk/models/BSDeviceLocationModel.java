/*
 * The location of the device itself, kept by BSDeviceManager. Besides the core data it holds the
 * user's choice to show or hide it ("UserEnabled" in the saved form, shown by default).
 */
package com.sybemex.forecastsdk.models;

import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class BSDeviceLocationModel extends BSLocationModel {
    private static final String Key_UserEnabled = "UserEnabled";

    private boolean userEnabled = true;

    public BSDeviceLocationModel(double latitude, double longitude) {
        super(latitude, longitude);
    }

    public BSDeviceLocationModel(JsonObject json, JsonDeserializationContext context) {
        super(json, context);
        JsonElement temp = json.get(Key_UserEnabled);
        this.userEnabled = temp == null || temp.isJsonNull() || temp.getAsBoolean();
    }

    /**
     * @return false when the user chose to hide the device location
     */
    public boolean getUserEnabled() {
        return userEnabled;
    }

    public void setUserEnabled(boolean userEnabled) {
        this.userEnabled = userEnabled;
    }

    @Override
    public Boolean isDeviceLocation() {
        return true;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty(Key_UserEnabled, userEnabled);
        return json;
    }

    @Override
    public void save() {
        BSDeviceManager.getInstance().save();
    }
}
