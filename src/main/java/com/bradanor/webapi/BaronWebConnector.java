package com.bradanor.webapi;

import com.bradanor.velocityweather.Core.Client.Credential;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SignatureException;

/**
 * Client of the app's web hosts (data, alerts, mobile, keystore, photo upload). Requests are signed
 * like data requests (sig of key + ":" + ts with the secret): the keystore's new-key request with
 * the app key and its open secret, the others with the device's own access key and secret, which
 * the AuthStore keeps. Subclasses carry the requests.
 */
public abstract class BaronWebConnector {

    public static class Auth {
        public final String accessKey;
        public final String secret;

        public Auth(String accessKey, String secret) {
            this.accessKey = accessKey;
            this.secret = secret;
        }
    }

    /** Gives the device's current access key and secret, or null when it has none. */
    public interface AuthStore {
        Auth getAuth();
    }

    protected final String hostName;
    protected final String alertsHostName;
    protected final String mobileHostName;
    protected final String keystoreHostName;
    protected final String ugcHostName;
    protected final String appKey;
    protected final String openSecret;
    protected final String privateAccessKey;
    private volatile AuthStore authStore;
    private String privateAccessKeySecret;
    private boolean fetchingPrivateAccessKeySecret;

    protected BaronWebConnector(AuthStore authStore, String hostName, String alertsHostName, String mobileHostName,
                                String keystoreHostName, String ugcHostName, String appKey, String openSecret,
                                String privateAccessKey) {
        this.authStore = authStore;
        this.hostName = hostName;
        this.alertsHostName = alertsHostName;
        this.mobileHostName = mobileHostName;
        this.keystoreHostName = keystoreHostName;
        this.ugcHostName = ugcHostName;
        this.appKey = appKey;
        this.openSecret = openSecret;
        this.privateAccessKey = privateAccessKey;
    }

    /** Sends a request and gives the body of a 2xx answer; any other answer is an IOException "HTTP code: body". */
    protected abstract String send(String method, String url) throws IOException;

    public void setAuthStore(AuthStore authStore) {
        this.authStore = authStore;
    }

    public Auth getAuth() {
        return authStore.getAuth();
    }

    /** A new access key and secret for this device from the keystore host; null when it cannot be had. */
    public Auth requestNewAuth() {
        try {
            JSONObject json = new JSONObject(send("POST", signedUrl(keystoreHostName + "/auth", "app_key", appKey, openSecret)));
            return new Auth(json.getString("access_key"), json.getString("secret"));
        } catch (IOException | JSONException | SignatureException e) {
            return null;
        }
    }

    /**
     * The secret of the app's private access key, asked once of the keystore host with the device's
     * access key; null when there is no device key or the host cannot be reached.
     */
    public synchronized String getPrivateAccessKeySecret() {
        if (privateAccessKeySecret != null || fetchingPrivateAccessKeySecret) {
            return privateAccessKeySecret;
        }
        fetchingPrivateAccessKeySecret = true;
        try {
            Auth auth = getAuth();
            if (auth != null) {
                String url = signedUrl(keystoreHostName + "/secret?key=" + URLEncoder.encode(privateAccessKey, StandardCharsets.UTF_8.name()),
                        "access_key", auth.accessKey, auth.secret);
                privateAccessKeySecret = new JSONObject(send("GET", url)).getString("secret");
            }
        } catch (IOException | JSONException | SignatureException ignored) {
        } finally {
            fetchingPrivateAccessKeySecret = false;
        }
        return privateAccessKeySecret;
    }

    /** The url with the key, ts and sig query parameters added. */
    private static String signedUrl(String url, String keyParam, String key, String secret) throws SignatureException, IOException {
        Credential.BaronSignature signature = new Credential().getBaronSignature(key, secret);
        String enc = StandardCharsets.UTF_8.name();
        return url + (url.contains("?") ? "&" : "?") + keyParam + "=" + URLEncoder.encode(key, enc)
                + "&ts=" + signature.getTs() + "&sig=" + signature.getSig();
    }
}
