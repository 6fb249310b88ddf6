/*
 * One shared instance holds two concurrent maps: defaults filled by loadDefaults and values filled
 * by fetchCloudValues. Reads check the fetched map, then the defaults, then fall back to "". The
 * fetch signs a GET, runs it on OkHttp's own thread, copies every entry of the response's "values"
 * object into the fetched map, and posts the caller's callback to the main thread on every
 * outcome.
 */
package com.bradanor.mobilemet.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.velocityweather.Core.Client.Credential;
import com.sybemex.forecastsdk.utils.Logger;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Remote values of the app, fetched from the mobile host (remote-config.json, signed with the app key
 * and its shared secret). A fetched value wins over the default of the same name.
 */
public class RCValues {
    private static final String TAG = "RCValues";
    private static final String LATEST_VERSION_NUMBER = "latest_version_number";
    private static final RCValues instance = new RCValues();

    /**
     * Concurrent maps, because the fetch writes from OkHttp's thread while reads may come from the
     * main thread.
     */
    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private final Map<String, String> fetched = new ConcurrentHashMap<>();
    private final OkHttpClient client = new OkHttpClient();

    public static RCValues getInstance() {
        return instance;
    }

    public void loadDefaults() {
        defaults.put(LATEST_VERSION_NUMBER, "");
    }

    /** The newest version of the app in the store; "" when not known. */
    public String getLatestVersionNumber() {
        String value = fetched.get(LATEST_VERSION_NUMBER);
        // Before any fetch the fetched map lacks the key and the default "" is returned; even
        // without loadDefaults, both lookups are null and the last line still gives "".
        if (value == null) value = defaults.get(LATEST_VERSION_NUMBER);
        return value != null ? value : "";
    }

    /** Fetches the values; {@code done} runs on the main thread afterwards, also when the fetch failed. */
    public void fetchCloudValues(Runnable done) {
        Context context = SybeMexApplication.getInstance();
        Handler main = new Handler(Looper.getMainLooper());
        try {
            String appKey = context.getString(R.string.baronKeystoreKey);
            // The signature's ts and sig go into the query together with the app key.
            Credential.BaronSignature signature = new Credential().getBaronSignature(appKey, context.getString(R.string.baronKeystoreOpenSecret));
            // A malformed host string makes HttpUrl.get throw; the outer catch logs it and still
            // posts done.
            HttpUrl url = HttpUrl.get(context.getString(R.string.mobileHostName) + "/remote-config.json").newBuilder()
                    .addQueryParameter("platform", "android")
                    .addQueryParameter("app_key", appKey)
                    .addQueryParameter("ts", String.valueOf(signature.getTs()))
                    .addQueryParameter("sig", signature.getSig()).build();
            // enqueue returns at once; both callbacks run on OkHttp's background thread, which is
            // why done is posted to the main thread.
            client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Logger.eLog(TAG, "fetch failed: " + e, context);
                    main.post(done);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    try (Response r = response) {
                        // The body is read before the status check, so a failure message includes
                        // what the host sent.
                        String body = r.body() != null ? r.body().string() : "";
                        if (!r.isSuccessful()) throw new IOException("HTTP " + r.code() + ": " + body);
                        // A body that is not JSON, or has no "values" object, throws; the fetched
                        // map then keeps its earlier entries.
                        JSONObject values = new JSONObject(body).getJSONObject("values");
                        for (Iterator<String> names = values.keys(); names.hasNext(); ) {
                            String name = names.next();
                            // getString turns a number or boolean into its text; names are only
                            // added or replaced, so a name left out of a later response keeps its
                            // old value.
                            fetched.put(name, values.getString(name));
                        }
                    } catch (Exception e) {
                        Logger.eLog(TAG, "fetch failed: " + e, context);
                    }
                    // Reached on success and on a caught failure alike, so done is posted exactly
                    // once per response.
                    main.post(done);
                }
            });
        } catch (Exception e) {
            Logger.eLog(TAG, "fetch failed: " + e, context);
            // Covers failures before the request is sent, so the caller is still called back.
            main.post(done);
        }
    }
}
