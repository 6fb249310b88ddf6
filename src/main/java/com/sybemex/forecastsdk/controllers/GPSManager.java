package com.sybemex.forecastsdk.controllers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Answers whether the device location can be had: location permission and the system's location
 * services.
 */
public class GPSManager {
    private static GPSManager instance;

    public static synchronized GPSManager getInstance() {
        if (instance == null) instance = new GPSManager();
        return instance;
    }

    /** Location permission granted and location services on. */
    public boolean hasGPS() {
        return hasPermission() && isLocationServiceEnabled();
    }

    /** The system's location setting: the GPS or network provider is on. */
    public boolean isLocationServiceEnabled() {
        Context context = ApplicationContextManager.getInstance().getAppContext();
        if (context == null) return false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    boolean hasPermission() {
        Context context = ApplicationContextManager.getInstance().getAppContext();
        return context != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /** Asks the user for the location permission unless it is granted; the activity hands the answer to onRequestPermissionsResult. */
    public void requestPermission(Activity activity) {
        if (!hasPermission()) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    /** Starts taking device positions once a location permission is granted. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean location = Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i]) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i]);
            if (location && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                BSDeviceManager.getInstance().startUpdates();
                return;
            }
        }
    }
}
