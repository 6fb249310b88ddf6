/*
 * Stand-in for the Mapbox map SDK's HttpRequestUtil (the SDK's native renderer runs on devices only):
 * the OkHttp client the map's own requests (styles) go through.
 */
package com.mapbox.mapboxsdk.module.http;

import okhttp3.OkHttpClient;

public class HttpRequestUtil {
    private static OkHttpClient client = new OkHttpClient();

    public static synchronized void setOkHttpClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** The client set last (a plain one until then); the stand-in map fetches styles with it. */
    public static synchronized OkHttpClient getOkHttpClient() {
        return client;
    }
}
