/*
 * Stand-in for the Places autocomplete library (in.madapps.placesautocomplete), whose places service
 * cannot be had here. It asks the stand-in server's place search instead (the wire notes, "Places"):
 * {apiHost}/places/search.json and {apiHost}/places/details.json, apiHost being the weather data
 * client's API host (SDKConfiguration). Only the members the app calls, and the search its adapter runs.
 */
package in.madapps.placesautocomplete;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bradanor.velocityweather.Core.SDKConfiguration;

import in.madapps.placesautocomplete.listener.OnPlacesDetailsListener;
import in.madapps.placesautocomplete.model.Place;
import in.madapps.placesautocomplete.model.PlaceDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each request builds a GET URL from the configured API host, the path, one query parameter, the
 * key and the sessiontoken. It sends the package and certificate headers only when they are set,
 * then parses the JSON reply. A status of 300 or more becomes an IOException that carries the
 * error body. autocomplete blocks its caller. fetchPlaceDetails queues the work on one
 * single-thread executor shared by every instance, and posts the result or the error message to
 * the main looper.
 */
public class PlaceAPI {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private final String apiKey, sessionToken, packageName, signature;

    private PlaceAPI(Builder b) {
        apiKey = b.apiKey;
        sessionToken = b.sessionToken;
        packageName = b.packageName;
        signature = b.signature;
    }

    public static class Builder {
        private String apiKey, sessionToken, packageName, signature;

        public Builder apiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder sessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /** The app's signing-certificate fingerprint; may be null. */
        public Builder signature(String signature) {
            this.signature = signature;
            return this;
        }

        public PlaceAPI build(Context context) {
            return new PlaceAPI(this);
        }
    }

    /** The places matching the typed text; blocks, so call it off the main thread. */
    public ArrayList<Place> autocomplete(String input) throws IOException, JSONException {
        JSONArray places = get("places/search.json", "q", input).getJSONArray("places");
        ArrayList<Place> result = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            result.add(new Place(p.getString("id"), p.getString("description")));
        }
        return result;
    }

    /** Fetches the place on a worker thread; the listener is called on the main thread. */
    public void fetchPlaceDetails(String placeId, OnPlacesDetailsListener listener) {
        WORKER.execute(() -> {
            try {
                JSONObject p = get("places/details.json", "id", placeId).getJSONObject("place");
                PlaceDetails details = new PlaceDetails(p.getString("name"), p.getString("address"), p.getDouble("lat"), p.getDouble("lng"));
                new Handler(Looper.getMainLooper()).post(() -> listener.onPlaceDetailsFetched(details));
            } catch (IOException | JSONException e) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onError(String.valueOf(e.getMessage())));
            }
        });
    }

    private JSONObject get(String path, String name, String value) throws IOException, JSONException {
        String url = SDKConfiguration.getAPIHostController().get() + "/" + path + "?" + name + "=" + enc(value)
                + "&key=" + enc(apiKey) + "&sessiontoken=" + enc(sessionToken);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (packageName != null) c.setRequestProperty("X-Android-Package", packageName);
        if (signature != null) c.setRequestProperty("X-Android-Cert", signature);
        try {
            int code = c.getResponseCode();
            String body = read(code < 300 ? c.getInputStream() : c.getErrorStream());
            if (code >= 300) throw new IOException("HTTP " + code + ": " + body);
            return new JSONObject(body);
        } finally {
            c.disconnect();
        }
    }

    private static String enc(String s) {
        return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
