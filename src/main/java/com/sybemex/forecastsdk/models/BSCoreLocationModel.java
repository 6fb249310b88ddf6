/*
 * Holds a saved location's coordinates, names, address parts and timezone, and keeps the names and
 * timezone current through asynchronous lookups. Every constructor (raw values, Gson JSON, legacy
 * model) ends the same way: it starts a timezone lookup when needed and invents a unique "Location
 * N" name when neither name is known. Reverse geocoding in geocodeName and the UTC-offset call in
 * geocodeTimezone finish later on callbacks. Those callbacks update fields and notify registered
 * listeners through notifyNameChange and notifyTimeZoneChange. The nickname mirrors the actual
 * name until it is set explicitly.
 */
package com.sybemex.forecastsdk.models;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.UTCOffset;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.ReverseGeocoder;
import com.sybemex.forecastsdk.utils.ReverseGeocoderListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSCoreLocationModel extends BaseLocationModel {
    public static final String LOCATION_RANDOM_NAME_PREFIX = "Location ";

    /**
     * Listeners told about name and timezone changes; addCoreLocationListener keeps it free of
     * duplicates.
     */
    private List<BSCoreLocationModelListener> coreListeners = new ArrayList<>();
    /**
     * JSON keys read by the Gson constructor.
     */
    private transient static final String Key_NickName = "DisplayName";

    private transient static final String Key_Latitude = "Lat";
    private transient static final String Key_Longitude = "Lon";

    private transient static final String Key_State = "State";
    private transient static final String Key_City = "City";
    private transient static final String Key_Country = "Country";

    private transient static final String Key_ActualName = "ActualName";
    private transient static final String Key_TimeZone = "Timezone";

    private transient static final String Key_Address = "Address";

    private String actualName;
    private String nickName;
    private String state;
    private String country;
    private String streetAddress;
    private String city;
    private String postalCode;
    private TimeZone timezone;

    private ReverseGeocoder gcd = new ReverseGeocoder();
    /**
     * Time of the last successful reverse geocode. It is null until the first success, and
     * geocodeName uses it to throttle requests the user did not ask for.
     */
    private Date lastNameGeocode;

    public BSCoreLocationModel(double latitude, double longitude) {
        this(latitude, longitude, null, null, null);
    }

    public BSCoreLocationModel(double latitude, double longitude, String locationNumber, String actualName, String timeZone) {
        this(new LatLng(latitude, longitude), locationNumber, actualName, actualName, timeZone);
    }

    /**
     * A non-null timeZone string is taken as given and no lookup happens; TimeZone.getTimeZone
     * falls back to GMT for an unknown ID rather than returning null. With null, geocodeTimezone
     * sets the device default and asks the service. The random name is generated only if both
     * names are null, and setActualName then also fills nickName.
     */
    public BSCoreLocationModel(LatLng coordinate, String locationNumber, String actualName, String nickName, String timeZone) {
        super(locationNumber);
        this.setLatitude(coordinate.latitude);
        this.setLongitude(coordinate.longitude);
        this.nickName = nickName;
        this.actualName = actualName;
        if (timeZone != null) {
            this.timezone = TimeZone.getTimeZone(timeZone);
        }

        if (this.timezone == null) {
            this.geocodeTimezone();
        }
        if (nickName == null && actualName == null) {
            this.setActualName(this.generateRandomName());
        }
    }

    /**
     * Missing or JSON-null names stay null, while missing state, city, country and address become
     * empty strings. Timezone and postal code are not read from JSON, so the timezone is always
     * looked up again.
     */
    public BSCoreLocationModel(JsonObject json, JsonDeserializationContext context) {
        super(json, context);
        JsonElement temp = json.get(Key_Latitude);
        if ((temp != null) && (!temp.isJsonNull())) {
            this.setLatitude(temp.getAsDouble());
        }
        temp = json.get(Key_Longitude);
        if ((temp != null) && (!temp.isJsonNull())) {
            this.setLongitude(temp.getAsDouble());
        }
        temp = json.get(Key_NickName);
        if ((temp != null) && (!temp.isJsonNull())) {
            this.nickName = temp.getAsString();
        } else {
            this.nickName = null;
        }
        temp = json.get(Key_ActualName);
        if ((temp != null) && (!temp.isJsonNull())) {
            this.actualName = temp.getAsString();
        } else {
            this.actualName = null;
        }
        temp = json.get(Key_State);
        if ((temp != null) && (!temp.isJsonNull())){
            this.state = temp.getAsString();
        } else this.state = "";
        temp = json.get(Key_City);
        if ((temp != null) && (!temp.isJsonNull())) {
            this.city = temp.getAsString();
        } else this.city = "";
        temp = json.get(Key_Country);
        if ((temp != null) && (!temp.isJsonNull())) {
            this.country = temp.getAsString();
        } else this.country = "";
        temp = json.get(Key_Address);
        if ((temp != null) && (!temp.isJsonNull())) {
            this.streetAddress = temp.getAsString();
        } else {
            this.streetAddress = "";
        }

        this.geocodeTimezone();
        if (this.nickName == null && this.actualName == null) {
            this.setActualName(this.generateRandomName());
        }
    }

    /**
     * Both names copy the legacy display name, so a random name is generated only when that name
     * is null.
     */
    public BSCoreLocationModel(BSLocationModel_v1 legacyModel) {
        super(legacyModel);

        this.setLatitude(legacyModel.getLatitude());
        this.setLongitude(legacyModel.getLongitude());

        this.actualName = legacyModel.displayName;
        this.nickName = legacyModel.displayName;
        Logger.iLog("BSCombo! BSlocationModel","legacyLoc displayName: " + legacyModel.displayName +
                " lat: " + legacyModel.getLatitude() +
                " lon: " + legacyModel.getLongitude(), null);

        this.geocodeTimezone();
        if (this.nickName == null && this.actualName == null) {
            this.setActualName(this.generateRandomName());
        }
    }

    private void notifyNameChange() {
        for (BSCoreLocationModelListener l : this.coreListeners) {
            l.locationNameChanged();
        }
    }
    private void notifyTimeZoneChange() {
        for (BSCoreLocationModelListener l : this.coreListeners) {
            l.didUpdateTimezone();
        }
    }

    /**
     * Starts at the current favorite count and counts up until no saved location has the name.
     * With three saved locations and "Location 3" already taken, the result is "Location 4".
     */
    protected String generateRandomName() {
        int num = BSFavLocManager.getInstance().countLocations();
        String name = LOCATION_RANDOM_NAME_PREFIX + num;
        while (BSFavLocManager.getInstance().getLocationForName(name) != null) {
            num++;
            name = LOCATION_RANDOM_NAME_PREFIX + num;
        }
        return name;
    }

    /**
     * Recreates the list if it is null; adding the same listener twice has no effect.
     */
    public void addCoreLocationListener(BSCoreLocationModelListener listener) {
        if (this.coreListeners == null) {
            this.coreListeners = new ArrayList<>();
        }

        if (this.coreListeners.contains(listener) == false) {
            this.coreListeners.add(listener);
        }
    }

    /**
     * Same steps as geocodeData: a timezone lookup plus a name lookup flagged as user-requested,
     * so the five-minute throttle is bypassed.
     */
    public void forceRefreshData(@NonNull final Context context) {
        this.geocodeTimezone();
        this.geocodeName(true, context);
    }

    public void geocodeData(@NonNull final Context context) {
        this.geocodeTimezone();
        this.geocodeName(true, context);
    }

    public void geocodeName(boolean userReq, @NonNull final Context context) {
        // Throttling applies only to automatic requests after at least one success. If the last
        // success was 120000 ms ago, diff is below 300000 and the call returns without a lookup. A
        // failed lookup never sets lastNameGeocode, so it never throttles.
        if (userReq == false && this.lastNameGeocode != null){
            Date now = new Date();
            long diff = now.getTime() - this.lastNameGeocode.getTime();
            if (diff < 60 * 5 * 1000) // 5 min
                return;
        }
        gcd.reverse(context, getCoordinate().latitude, getCoordinate().longitude, new ReverseGeocoderListener() {
            @Override
            public void onSuccess(String city, String state, String country) {
                Logger.iLog("BSCombo!","geocodeName: lat: " + getCoordinate().latitude + " lon: " + getCoordinate().longitude +
                        " address: " + city + " " +state + " " +country, context);
                StateUtils utils = new StateUtils();
                // Converts the state name to an abbreviation, which may be null.
                String stateAbbr = utils.getStateAbbr(state);
                lastNameGeocode = new Date();
                // The first available combination wins: city with state abbreviation, then
                // city with country, then city, country or state alone. With all three null the
                // actual name stays unchanged, though the timestamp above was already set.
                if (city != null && stateAbbr != null)
                    setActualName(city+ ", "+stateAbbr);
                else if (city != null && country != null)
                    setActualName(city+ ", "+country);
                else if (city != null)
                    setActualName(city);
                else if (country != null)
                    setActualName(country);
                else if (stateAbbr != null)
                    setActualName(stateAbbr);
                setState(utils.getStateAbbr(stateAbbr));
                setCountry(country);
                setState(stateAbbr);
                setCity(city);
                save();
                }

            @Override
            public void onNotFound() {
                Logger.iLog("BSCombo!","geocodeName: lat: " + getCoordinate().latitude + " lon: " + getCoordinate().longitude +
                        " address not found" , context);
            }
        });
    }

    public String getActualName() {
        return this.actualName;
    }

    public String getState() {
        return this.state;
    }

    public String getCity() {
        return this.city;
    }

    public String getCountry() {
        return this.country;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    /**
     * Builds a new LatLng on every call, so changing the returned object does not move the
     * location.
     */
    public LatLng getCoordinate() {
        return new LatLng(this.getLatitude(), this.getLongitude());
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public TimeZone getTimezone() {
        return this.timezone;
    }

    @Override
    public boolean hasValidCoordinates() {
        // A latitude or longitude of exactly zero counts as invalid, which also stops
        // geocodeTimezone from calling the service.
        return (this.getLatitude() != 0. && this.getLongitude() != 0.);
    }

    public Boolean isDeviceLocation() {
        return false;
    }

    public void removeCoreLocationListener(BSCoreLocationModelListener listener) {
        if (this.coreListeners != null) {
            this.coreListeners.remove(listener);
        }
    }

    /**
     * Also fills an unset nickname, so the nickname follows the actual name until one is set.
     * Listeners are told on every call, even if the value did not change.
     */
    public void setActualName(String locName) {
        this.actualName = locName;
        if (this.nickName == null)
            this.nickName = this.actualName;

        this.notifyNameChange();
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setStreetAddress(String  streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setCoordinate(LatLng coord) {
        this.setLatitude(coord.latitude);
        this.setLongitude(coord.longitude);
        Logger.iLog("BSCombo!","BSFavoriteLocationModel setCoordinate. Lat: " + coord.latitude + " Lon: " + coord.longitude, null);
    }

    /**
     * Passing null reverts the nickname to the actual name and still notifies listeners.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
        if (this.nickName == null)
            this.nickName = this.actualName;

        this.notifyNameChange();
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setTimezone(TimeZone timezone) {
        this.timezone = timezone;
        this.notifyTimeZoneChange();
    }

    /**
     * Expects "location_value" to hold a JSON string encoding an object whose "coordinates" array
     * lists longitude first, then latitude. Each parse step that fails prints its stack trace and
     * leaves the later coordinates untouched. For example, [-86.6, 34.7] sets longitude -86.6 and
     * latitude 34.7.
     */
    @Override
    public void updateWithData(JSONObject json) {
        super.updateWithData(json);

        String locValue =  null;
        try {
            locValue = json.getString("location_value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (locValue != null) {

            JSONObject locJSON = null;
            try {
                locJSON = new JSONObject(locValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (locJSON != null) {
                JSONArray coord = null;
                try {
                    coord = locJSON.getJSONArray("coordinates");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (coord != null) {
                    try {
                        Logger.iLog("BSCombo!","BSFavoriteLocationModel updateWithData setLongitude with lon: " + coord.getDouble(0), null);
                        // Index 0 is longitude and index 1 is latitude.
                        this.setLongitude(coord.getDouble(0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        Logger.iLog("BSCombo!","BSFavoriteLocationModel updateWithData setLongitude with lat: " + coord.getDouble(1), null);
                        this.setLatitude(coord.getDouble(1));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void geocodeTimezone() {
        this.geocodeTimezone(null);
    }

    /**
     * The default timezone is set synchronously, so callers always see a non-null value at once,
     * and the service result replaces it later on the UI thread. With invalid coordinates no
     * request is made and complete is never called.
     */
    public void geocodeTimezone(final CompletionHandler complete) {
        this.timezone = TimeZone.getDefault();
        if (this.hasValidCoordinates()) {
            VelocityWeatherAPI.geocode().getUTCOffset(this.getCoordinate(), new Date()).executeAsync(new UIThreadAPICallback<UTCOffset>() {
                /**
                 * Handle successful API response.
                 *
                 * @param response The response object deserialized from the HTTP response
                 *                 JSON body.
                 */
                @Override
                public void onResponse(@NonNull UTCOffset response) {
                        // Replaces the timezone and notifies listeners before calling the
                        // completion handler.
                        BSCoreLocationModel.this.timezone = response.timeZone;
                        BSCoreLocationModel.this.notifyTimeZoneChange();
                    if (complete != null) complete.onSuccess();
                }

                /**
                 * Handle an error returned from the API.
                 *
                 * @param error The API error from the response.
                 */
                @Override
                public void onError(@NonNull Error error) {
                    if (complete != null) complete.onFailure(error);
                }
            });
        }
    }
}
