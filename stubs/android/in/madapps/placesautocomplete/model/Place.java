/* Stand-in for the Places autocomplete library's suggestion (in.madapps.placesautocomplete). */
package in.madapps.placesautocomplete.model;

public class Place {
    private final String id;
    private final String description;

    public Place(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    /** The text the drop-down shows and puts in the field when picked. */
    @Override
    public String toString() {
        return description;
    }
}
