/*
 * A location as the first version of the SDK saved it: a display name and a coordinate. It exists
 * only to be converted through the BSLocationModel_v1 constructors of the current models.
 */
package com.sybemex.forecastsdk.models.Legacy;

public class BSLocationModel_v1 {
    public String displayName;
    private double latitude;
    private double longitude;

    public BSLocationModel_v1(String displayName, double latitude, double longitude) {
        this.displayName = displayName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
