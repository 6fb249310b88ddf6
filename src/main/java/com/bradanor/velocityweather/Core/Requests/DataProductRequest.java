package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.IHostsController;
import com.bradanor.velocityweather.Utilities.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A GET request for binary data (e.g. an image), run on the caller's thread.
 */
public abstract class DataProductRequest extends ProductRequest {
    @Nullable private volatile Call call;

    public DataProductRequest(@NonNull IHostsController hostsController, @NonNull String path, @Nullable APIParameters params) {
        super(hostsController, path, params);
    }

    /**
     * Blocks until the response has arrived.
     *
     * @return the response body, or null on failure, on a non-2xx response or when canceled
     */
    @Nullable
    public byte[] executeSync() {
        if (isCanceled()) return null;
        Call call = TextProductRequest.httpClient.newCall(new Request.Builder().url(getUrl()).build());
        this.call = call;
        if (isCanceled()) return null;

        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) return body.bytes();
            Log.e("HTTP " + response.code() + " for " + path + ": " + (body != null ? body.string() : ""));
        } catch (IOException e) {
            Log.e("request " + path + " failed: " + e.getMessage());
        }
        return null;
    }

    @Override
    public void onCancel() {
        Call call = this.call;
        if (call != null) call.cancel();
    }
}
