/* Stand-in for the Places autocomplete library's place details (in.madapps.placesautocomplete). */
package in.madapps.placesautocomplete.model;

public class PlaceDetails {
    private final String name;
    private final String address;
    private final double lat;
    private final double lng;

    public PlaceDetails(String name, String address, double lat, double lng) {
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    /** The formatted address, e.g. "Lawrence, KS, USA". */
    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
