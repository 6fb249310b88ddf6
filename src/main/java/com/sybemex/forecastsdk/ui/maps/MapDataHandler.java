package com.sybemex.forecastsdk.ui.maps;

import com.sybemex.forecastsdk.models.BSLocationModel;

/**
 * Hands a location to the map picker (BSAddLocationMapboxActivity) and the point picked there, with
 * its geocoded names, back to the add/edit location screen.
 */
public class MapDataHandler {
    private static MapDataHandler instance;

    private boolean updated;
    private String name;
    private String state;
    private String country;
    private String address;
    private double latitude;
    private double longitude;

    public static synchronized MapDataHandler getInstance() {
        if (instance == null) instance = new MapDataHandler();
        return instance;
    }

    /**
     * Starts a pick from the location being edited (its names and point; not yet updated).
     */
    public void initWithLocation(BSLocationModel location) {
        set(location.getActualName(), location.getState(), location.getCountry(), location.getStreetAddress(),
                location.getLatitude(), location.getLongitude());
        updated = false;
    }

    /**
     * The point picked on the map and its names; {@link #didUpdate()} is true from now until {@link #reset()}.
     */
    public void update(String name, String state, String country, String address, double latitude, double longitude) {
        set(name, state, country, address, latitude, longitude);
        updated = true;
    }

    public boolean didUpdate() {
        return updated;
    }

    public void reset() {
        set(null, null, null, null, 0, 0);
        updated = false;
    }

    private void set(String name, String state, String country, String address, double latitude, double longitude) {
        this.name = name;
        this.state = state;
        this.country = country;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
