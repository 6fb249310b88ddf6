/*
 * Stand-in for the Mapbox map SDK's Mapbox entry class (the renderer cannot run here): holds the
 * application context and the access token given at start for the map stand-in.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

import java.util.Objects;

public final class Mapbox {
    private static Mapbox instance;
    private final Context context;
    private final String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app || !Objects.equals(instance.accessToken, accessToken)) {
            instance = new Mapbox(app, accessToken);
        }
        return instance;
    }

    public static synchronized Context getApplicationContext() {
        return instance == null ? null : instance.context;
    }
}
