/*
 * Carries the web connector's requests over OkHttp. send builds each request with the given
 * User-Agent, runs it on a pooled worker thread and blocks the calling thread until the body
 * arrives. HTTP errors, worker failures and interruption all reach the caller as IOException.
 */
package com.bradanor.android;

import com.bradanor.webapi.BaronWebConnector;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The web connector on Android: requests go out with the app's User-Agent on a worker thread (Android
 * forbids network use on the main thread); the caller waits for the answer.
 */
public class AndroidBaronWebConnector extends BaronWebConnector {
    private final String userAgent;
    private final OkHttpClient http = new OkHttpClient();
    private final ExecutorService worker = Executors.newCachedThreadPool();

    public AndroidBaronWebConnector(AuthStore authStore, String hostName, String alertsHostName, String mobileHostName,
                                    String keystoreHostName, String ugcHostName, String appKey, String openSecret,
                                    String userAgent, String privateAccessKey) {
        super(authStore, hostName, alertsHostName, mobileHostName, keystoreHostName, ugcHostName, appKey, openSecret, privateAccessKey);
        this.userAgent = userAgent;
    }

    @Override
    protected String send(String method, String url) throws IOException {
        // OkHttp rejects a POST without a body and a GET with one, so POST gets an empty body and
        // other methods get null.
        Request request = new Request.Builder().url(url).header("User-Agent", userAgent)
                .method(method, method.equals("POST") ? RequestBody.create(new byte[0]) : null).build();
        try {
            return worker.submit(() -> {
                try (Response response = http.newCall(request).execute()) {
                    String body = response.body() != null ? response.body().string() : "";
                    // Any status outside 2xx fails with its code and body, such as "HTTP 404:
                    // ..."; a missing body counts as "".
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + ": " + body);
                    return body;
                }
            }).get();
        } catch (ExecutionException e) {
            // Unwraps the worker's failure so callers see the original IOException; any other
            // cause is wrapped in one.
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
        } catch (InterruptedException e) {
            // Catching the interruption cleared the thread's flag, so it is set again for callers
            // further up.
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
