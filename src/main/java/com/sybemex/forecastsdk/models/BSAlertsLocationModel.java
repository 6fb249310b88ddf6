/*
 * Adds alert subscriptions and the alerts server to the weather model. A location keeps its own
 * copies of the alert types (BSSubscription) with a subscribed flag each. initOnServer creates the
 * location on the alerts server and takes the server's id as uuid; updateSubscriptionsOnServer
 * sends the location with its subscribed codes. toJson gives the saved form read back by the Gson
 * constructors, and updateWithData reads the server's location record.
 */
package com.sybemex.forecastsdk.models;

import com.sybemex.forecastsdk.controllers.BSAlertSubscriptionManager;
import com.sybemex.forecastsdk.controllers.ServerApi;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BSAlertsLocationModel extends BSWeatherLocationModel {
    private static final String TAG = "BSAlertsLocationModel";
    private static final String Key_Subscriptions = "Subscriptions";
    private static final Gson GSON = new Gson();

    private List<BSSubscription> subscriptions = new ArrayList<>();

    public BSAlertsLocationModel(LatLng coord, String locationNumber, String actualName, String nickName) {
        super(coord, locationNumber, actualName, nickName);
    }

    public BSAlertsLocationModel(BSLocationModel_v1 legacyModel) {
        super(legacyModel);
    }

    public BSAlertsLocationModel(JsonObject json, JsonDeserializationContext context) {
        super(json, context);
        JsonElement temp = json.get(Key_Subscriptions);
        if (temp != null && temp.isJsonArray()) {
            for (JsonElement element : temp.getAsJsonArray()) {
                subscriptions.add(GSON.fromJson(element, BSSubscription.class));
            }
        }
    }

    public List<BSSubscription> getSubscriptions() {
        return subscriptions;
    }

    /**
     * Sets one alert type on or off. A location without subscriptions first gets copies of all
     * known alert types; an unknown code is ignored.
     */
    public void setSubscribedForCode(Boolean subscribed, String subCode) {
        fillEmptySubscriptions();
        BSSubscription subscription = findSubscription(subscriptions, subCode);
        if (subscription != null) {
            subscription.setSubscribed(subscribed);
        }
    }

    /**
     * Replaces the subscriptions with copies of the given ones, in the order of the known alert types.
     */
    public void setSubscriptionMap(HashMap<String, BSSubscription> subscriptionMap) {
        if (subscriptionMap == null) {
            return;
        }
        final List<String> order = new ArrayList<>();
        for (BSSubscription type : BSAlertSubscriptionManager.getInstance().getSubscriptions()) {
            order.add(type.getCode());
        }
        List<BSSubscription> copies = new ArrayList<>();
        for (BSSubscription subscription : subscriptionMap.values()) {
            copies.add(new BSSubscription(subscription));
        }
        copies.sort(Comparator.comparingInt(s -> order.indexOf(s.getCode())));
        subscriptions = copies;
    }

    /**
     * Creates the location on the alerts server, with the default alert types if it has no
     * subscriptions yet; on success its uuid is the server's id.
     */
    public void initOnServer(final CompletionHandler complete) {
        fillEmptySubscriptions();
        ServerApi.getInstance().createLocation(this, new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject record) {
                updateWithData(record);
                save();
                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable throwable) {
                complete.onFailure(throwable);
            }
        });
    }

    /**
     * Sends the location with its subscribed alert codes to the alerts server. Fails at once if the
     * location is not registered there.
     */
    public void updateSubscriptionsOnServer(final CompletionHandler complete) {
        if (!isRegisteredOnServer()) {
            complete.onFailure(new IllegalStateException("location is not registered on the alerts server"));
            return;
        }
        ServerApi.getInstance().updateLocation(this, new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject record) {
                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable throwable) {
                complete.onFailure(throwable);
            }
        });
    }

    /**
     * Reads the alerts server's location record: id and coordinates (in the super classes), then
     * "subscriptions", the subscribed codes, into copies of the known alert types.
     */
    @Override
    public void updateWithData(JSONObject json) {
        super.updateWithData(json);
        JSONArray codes = json.optJSONArray("subscriptions");
        if (codes == null) {
            return;
        }
        List<String> subscribed = new ArrayList<>();
        for (int i = 0; i < codes.length(); i++) {
            subscribed.add(codes.optString(i));
        }
        List<BSSubscription> list = new ArrayList<>();
        for (BSSubscription type : BSAlertSubscriptionManager.getInstance().getSubscriptions()) {
            BSSubscription copy = new BSSubscription(type);
            copy.setSubscribed(subscribed.remove(type.getCode()));
            list.add(copy);
        }
        try {
            for (String code : subscribed) {
                list.add(new BSSubscription(new JSONObject().put("code", code).put("subscribed", true)));
            }
        } catch (JSONException e) {
            Logger.eLog(TAG, "updateWithData subscriptions", e, null);
        }
        subscriptions = list;
    }

    /**
     * The saved form, read back by the (JsonObject, JsonDeserializationContext) constructors.
     */
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("Lat", getLatitude());
        json.addProperty("Lon", getLongitude());
        json.addProperty("DisplayName", getNickName());
        json.addProperty("ActualName", getActualName());
        json.addProperty("State", getState());
        json.addProperty("City", getCity());
        json.addProperty("Country", getCountry());
        json.addProperty("Address", getStreetAddress());
        json.add(Key_Subscriptions, GSON.toJsonTree(subscriptions));
        return json;
    }

    /**
     * Gives a location without subscriptions copies of all known alert types, with their defaults.
     */
    private void fillEmptySubscriptions() {
        if (subscriptions.isEmpty()) {
            for (BSSubscription type : BSAlertSubscriptionManager.getInstance().getSubscriptions()) {
                subscriptions.add(new BSSubscription(type));
            }
        }
    }

    private static BSSubscription findSubscription(List<BSSubscription> list, String code) {
        for (BSSubscription subscription : list) {
            if (subscription.getCode() != null && subscription.getCode().equals(code)) {
                return subscription;
            }
        }
        return null;
    }
}
