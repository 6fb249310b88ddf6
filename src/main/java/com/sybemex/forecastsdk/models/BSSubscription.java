/*
 * One alert type a location can be subscribed to: its code on the alerts server (e.g. "TOR"), a
 * readable name, the category it is listed under and whether the location receives it. The
 * alerts server lists the types as {"code", "name", "category"}; saved locations keep the same
 * fields plus "subscribed".
 */
package com.sybemex.forecastsdk.models;

import org.json.JSONObject;

public class BSSubscription {
    private String code;
    private String name;
    private String category;
    private boolean subscribed;

    public BSSubscription(JSONObject alertType) {
        this.code = alertType.optString("code");
        this.name = alertType.optString("name", this.code);
        this.category = alertType.optString("category");
        this.subscribed = alertType.optBoolean("subscribed", false);
    }

    public BSSubscription(BSSubscription other) {
        this.code = other.code;
        this.name = other.name;
        this.category = other.category;
        this.subscribed = other.subscribed;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
