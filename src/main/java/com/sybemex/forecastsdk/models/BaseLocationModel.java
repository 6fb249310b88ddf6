/*
 * The root of the location models: an android.location.Location with an identity. The uuid is a
 * random UUID until the alerts server gives the location an id (updateWithData with the server's
 * record), and it goes back to a random one when the location is unregistered. Two models are
 * equal when their uuids are, whatever their coordinates. The saved form keeps the uuid under
 * "Uuid" and the server state under "Registered".
 */
package com.sybemex.forecastsdk.models;

import android.location.Location;

import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.UUID;

public abstract class BaseLocationModel extends Location {
    private static final String Key_Uuid = "Uuid";
    private static final String Key_Registered = "Registered";
    private static final String PROVIDER = "forecastsdk";

    private String uuid;
    private boolean registeredOnServer;

    /**
     * @param locationNumber the alerts server's id of the location, or null for a new local one
     */
    public BaseLocationModel(String locationNumber) {
        super(PROVIDER);
        this.registeredOnServer = locationNumber != null;
        this.uuid = locationNumber != null ? locationNumber : UUID.randomUUID().toString();
    }

    public BaseLocationModel(JsonObject json, JsonDeserializationContext context) {
        super(PROVIDER);
        JsonElement temp = json.get(Key_Uuid);
        this.uuid = (temp != null && !temp.isJsonNull()) ? temp.getAsString() : UUID.randomUUID().toString();
        temp = json.get(Key_Registered);
        this.registeredOnServer = temp != null && !temp.isJsonNull() && temp.getAsBoolean();
    }

    public BaseLocationModel(BSLocationModel_v1 legacyModel) {
        this((String) null);
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * True once the alerts server has created the location and its id is the uuid.
     */
    public boolean isRegisteredOnServer() {
        return registeredOnServer;
    }

    /**
     * Forgets the server id: the location gets a new random uuid and counts as unregistered.
     */
    public void setUuidToRandomDefault() {
        this.uuid = UUID.randomUUID().toString();
        this.registeredOnServer = false;
    }

    public abstract boolean hasValidCoordinates();

    /**
     * Takes the server's id from a location record of the alerts server; subclasses read the rest.
     */
    public void updateWithData(JSONObject json) {
        if (!json.isNull("id")) {
            this.uuid = json.optString("id");
            this.registeredOnServer = true;
        }
    }

    /**
     * Persists the location. A location that no manager keeps has nothing to save; favourites and
     * the device location save through their managers.
     */
    public void save() {
    }

    /**
     * The saved form, read back by the (JsonObject, JsonDeserializationContext) constructors;
     * subclasses add their own keys.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty(Key_Uuid, uuid);
        json.addProperty(Key_Registered, registeredOnServer);
        return json;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BaseLocationModel && uuid.equals(((BaseLocationModel) o).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
