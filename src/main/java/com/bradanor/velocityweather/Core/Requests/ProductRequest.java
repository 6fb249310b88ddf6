/*
 * Base for API requests. The constructor reads the host from the hosts controller once, uses empty
 * APIParameters when none are given, and takes the API client from SDKConfiguration. getUrl has
 * that client sign host, path and parameters. handleResult and handleError deliver to a callback:
 * they post to the main looper when it is a UIThreadAPICallback and call it directly otherwise.
 * cancel sets a flag that both methods check at delivery time, then runs the subclass's onCancel.
 */
package com.bradanor.velocityweather.Core.Requests;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.IAPIClient;
import com.bradanor.velocityweather.Core.Client.IHostsController;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Utilities.Preconditions;

public abstract class ProductRequest {
    /**
     * Read when a result or error is delivered, possibly later on the main thread after a post;
     * once set, every later result and error is dropped.
     */
    private boolean canceled = false;
    @NonNull private IAPIClient apiClient;
    @NonNull private APIParameters parameters;
    @NonNull public final String path;
    @NonNull public final String host;

    public ProductRequest(@NonNull IHostsController hostsController, @NonNull String path, @Nullable APIParameters params) {
        Preconditions.checkNotNull(hostsController, "hostsController cannot be null");
        Preconditions.checkNotEmpty(path, "path cannot be empty");

        // Resolved once here, so a later change in the hosts controller does not reach this
        // request.
        this.host = hostsController.get();
        this.path = path;
        this.parameters = params != null ? params : new APIParameters();
        this.apiClient = SDKConfiguration.getAPIClient();
    }

    public void cancel() {
        this.canceled = true;
        this.onCancel();
    }

    @NonNull
    public IAPIClient getAPIClient() {
        return apiClient;
    }

    @NonNull
    public APIParameters getParameters() {
        return parameters;
    }

    @NonNull
    protected String getUrl() {
        return this.apiClient.signURL(this.host, this.path, this.parameters);
    }

    protected void handleError(APICallback callback, Error error) {
        // The canceled check runs inside the posted runnable, so a cancel between posting and
        // running still drops the error.
        if (callback instanceof UIThreadAPICallback) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(
                    () -> {
                        if ( !canceled )
                            callback.onError(error);
                    }
            );
        } else if (!canceled) {
            // Other callbacks run on whichever thread called handleError or handleResult.
            callback.onError(error);
        }
    }

    protected  <T> void handleResult(APICallback<T> callback, T result) {
        if (callback instanceof UIThreadAPICallback) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(
                    () -> {
                        if ( !canceled )
                            callback.onResponse(result);
                    }
            );
        } else if (!canceled) {
            callback.onResponse(result);
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Replacing the client or the parameters changes what later getUrl calls sign.
     */
    public void setAPIClient(@NonNull IAPIClient apiClient) {
        Preconditions.checkNotNull(apiClient, "apiClient cannot be null");
        this.apiClient = apiClient;
    }

    public void setParameters(@NonNull APIParameters parameters) {
        Preconditions.checkNotNull(parameters, "parameters cannot be null");
        this.parameters = parameters;
    }

    public abstract void onCancel();
}
