package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Client.APIClient;
import com.bradanor.velocityweather.Core.Client.IAPIClient;
import com.bradanor.velocityweather.Core.Client.IHostsController;
import com.bradanor.velocityweather.Utilities.Preconditions;

/**
 * Global settings of the weather data client: API host, shared access key and secret, and the
 * measurement system used to convert values for display.
 */
public final class SDKConfiguration {

    /** Default API host: the data server on this machine. */
    public static final String DEFAULT_API_HOST = "http://127.0.0.1:8086";
    public static final String DEFAULT_SHARED_ACCESS_KEY = "demo-key";
    public static final String DEFAULT_SHARED_ACCESS_KEY_SECRET = "demo-secret";

    public enum Measurement { Metric, Imperial }

    public static Measurement measurementSystem = Measurement.Imperial;

    private static volatile String apiHost = DEFAULT_API_HOST;
    private static volatile String sharedAccessKey = DEFAULT_SHARED_ACCESS_KEY;
    private static volatile String sharedAccessKeySecret = DEFAULT_SHARED_ACCESS_KEY_SECRET;

    private static final IHostsController hostsController = () -> apiHost;
    private static final IAPIClient apiClient = new APIClient();

    private SDKConfiguration() {
    }

    @NonNull
    public static IHostsController getAPIHostController() {
        return hostsController;
    }

    @NonNull
    public static IAPIClient getAPIClient() {
        return apiClient;
    }

    public static String getSharedAccessKey() {
        return sharedAccessKey;
    }

    public static String getSharedAccessKeySecret() {
        return sharedAccessKeySecret;
    }

    public static void setSharedAccessKey(@NonNull String key, @NonNull String secret) {
        sharedAccessKey = Preconditions.checkNotNull(key, "key cannot be null");
        sharedAccessKeySecret = Preconditions.checkNotNull(secret, "secret cannot be null");
    }

    /**
     * @param host scheme, host and port without a trailing slash, e.g. "http://127.0.0.1:8086"
     */
    public static void setAPIHost(@NonNull String host) {
        apiHost = Preconditions.checkNotNull(host, "host cannot be null");
    }
}
