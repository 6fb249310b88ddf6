/*
 * Constructing one registers it at once with the ConnectivityManager for networks that have the
 * internet capability. From then on the system calls onAvailable and onLost, and each only writes
 * a log line naming the network. The context is kept only for logging.
 */
package com.bradanor.mobilemet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.sybemex.forecastsdk.utils.Logger;

/**
 * Watches the networks with internet access from the start of the app and logs when one comes or goes.
 */
public class NetworkMonitoringUtil extends ConnectivityManager.NetworkCallback {
    private static final String TAG = "Network";
    private final Context context;

    public NetworkMonitoringUtil(Context context) {
        this.context = context;
        // The request matches any network with internet capability, so with several such networks
        // each one's arrival and loss is logged separately.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        manager.registerNetworkCallback(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), this);
    }

    @Override
    public void onAvailable(Network network) {
        Logger.iLog(TAG, "network available: " + network, context);
    }

    @Override
    public void onLost(Network network) {
        Logger.iLog(TAG, "network lost: " + network, context);
    }
}
