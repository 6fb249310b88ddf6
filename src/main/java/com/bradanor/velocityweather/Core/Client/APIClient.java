/*
 * Turns a host, path and parameters into one request URL. signURL reads the shared access key and
 * secret from SDKConfiguration and gets a new signature from Credential on every call. It then
 * appends the parameters in name order and ends with the signature pair. The key is both signed
 * and placed in the path, so the URL and its sig always use the same key.
 */
package com.bradanor.velocityweather.Core.Client;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.SDKConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Default API client: host + "/" + key + "/" + path + "?" + the parameters sorted by name and
 * URL-encoded, followed by "sig" and "ts" made with the configured key and secret.
 */
public class APIClient implements IAPIClient {

    @NonNull
    @Override
    public String signURL(@NonNull String host, @NonNull String path, @NonNull APIParameters params) {
        String key = SDKConfiguration.getSharedAccessKey();
        Credential.BaronSignature signature;
        try {
            // A signing failure, such as a null key or secret, becomes an unchecked
            // IllegalStateException, so signURL declares no checked exception.
            signature = new Credential().getBaronSignature(key, SDKConfiguration.getSharedAccessKeySecret());
        } catch (SignatureException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }

        StringBuilder url = new StringBuilder(host).append('/').append(key).append('/').append(path).append('?');
        // Copying into a TreeMap orders the pairs by name, so equal parameter sets give the same
        // URL whatever the HashMap order. Each pair ends with '&', and the sig pair follows the
        // last one.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            url.append(encode(entry.getKey())).append('=').append(encode(entry.getValue())).append('&');
        }
        return url.append("sig=").append(signature.getSig()).append("&ts=").append(signature.getTs()).toString();
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every JVM must support, so the catch below is not expected to
            // run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
