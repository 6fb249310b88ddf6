/*
 * Drives the add or edit location screen: it loads or creates the location model being edited,
 * applies picks from the map picker or from place autocomplete, and persists the result through
 * the favourites manager and, when alerts are on, the server. viewCreated must run first because
 * it builds the geocode manager that the placemark and place-details methods use. viewResumed then
 * fills the shared location field, which most other methods read and several async deletion
 * callbacks set back to null. The locationEdited and newLocation flags, set along the way, decide
 * whether handleBack asks for confirmation and whether saving adds a new favourite or saves an
 * existing one.
 */
package com.sybemex.forecastsdk.ui.locations.addLocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import androidx.appcompat.app.AlertDialog;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSSubscription;
import com.sybemex.forecastsdk.ui.maps.MapDataHandler;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.Util;
import com.google.android.gms.maps.model.LatLng;

import in.madapps.placesautocomplete.model.PlaceDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Model controller for BSAddLocation screen
 */
class BSAddLocationPlaceController {
    /**
     * Created in viewCreated and null until then, so getSelectedPlacemarkName,
     * updateLocationSubscription and updateLocationForPlaceDetails rely on viewCreated having run.
     */
    private MyGeocodeMgr geocodeMgr;
    //interface to communicate interaction between view controller
    public BSAddLocationControllerPlaceDelegate delegate;
    /**
     * Set by map-picker results, place details and the alerts toggle; when true, handleBack shows
     * the unsaved-changes dialog instead of leaving at once.
     */
    private Boolean locationEdited = false;
    /**
     * True only when viewResumed had to build a blank model; it decides between addLocation with a
     * weather refresh and a plain save when persisting.
     */
    private Boolean newLocation = false;
    private Boolean alertsActive = false;
    /**
     * The model being edited: a stored favourite, the device location or a blank new favourite;
     * deletion callbacks reset it to null.
     */
    private BSLocationModel location;

    /**
     * Public Getter for the Selected place marks name..
     *
     * @return @{@link String} : Selected place mark's name.
     */
    String getSelectedPlacemarkName() {
        String name;
        // With no selected placemark the result is an empty string; otherwise getTextFieldEntry
        // also writes a street address onto the current model as it builds the text.
        MyGeocode selectedPlacemark = geocodeMgr.getSelectedPlacemark();
        if (selectedPlacemark != null) {
            name = selectedPlacemark.getTextFieldEntry();
        } else {
            name = "";
        }
        return name;
    }



    /**
     * Determines if generated location has valid coordinates
     *
     * @return true or false as determined if location has valid coordinates
     */
    Boolean hasValidLocation() {
        // Reads the field directly, so it is meant to be called only after viewResumed has set a
        // model.
        return location.hasValidCoordinates();
    }

    boolean isNewLocation() {
        return newLocation;
    }

    /**
     * Update subscription for particular code
     *
     * @param subCode      Code to activate/deactivate
     * @param subscribed Subscribe status for a regionalprovider. true to subscribe, false to unsubscribe
     */
    void updateLocationSubscription(String subCode, Boolean subscribed, CompletionHandler complete) {
        if (location != null) {
            Logger.eLog("!", "SETTING ALERTS: (" + subCode + ") " + subscribed, geocodeMgr.getContext());
            // The subscription flag is changed on the model first and then pushed to the server;
            // the local copy is saved only after the server accepts it.
            location.setSubscribedForCode(subscribed, subCode);
            location.updateSubscriptionsOnServer(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    location.save();
                    complete.onSuccess();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    complete.onFailure(throwable);
                }
            });
        }
    }

    /**
     * Called when view is fully loaded
     */
    void viewCreated(Context c) {
        // Must come before any geocode or placemark call, because those use the manager built here
        // with this context.
        this.geocodeMgr = new MyGeocodeMgr(c);
    }

    /**
     * Called when view resumed and updates model accordingly
     *
     * @param uuid Selected location UUID to be saved
     */
    void viewResumed(String uuid) {
        //check to see if this is a saved location
        if (uuid != null) {
            // Favourites are searched first; the device location is used only if no favourite has
            // this UUID and the device location's own UUID equals it.
            location = BSFavLocManager.getInstance().getLocationForId(uuid);

            if (location == null) {
                // This local variable shadows the field, which is why the match is copied across
                // through this.location.
                BSDeviceLocationModel location = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
                if (location != null && uuid.equals(location.getUuid())) {
                    this.location = location;
                }
            }

            // A non-null UUID marks the screen as editing; if neither lookup found a model, the
            // else branch below sets newLocation back to true. With a null UUID the field keeps
            // whatever an earlier resume loaded, so returning from the map picker edits the same
            // model.
            newLocation = false;
        }

        if (location != null) {

            //see if we need to update with data from the map location picker
            if (MapDataHandler.getInstance().didUpdate()) {
                location.setActualName(MapDataHandler.getInstance().getName());
                location.setState(MapDataHandler.getInstance().getState());
                location.setCountry(MapDataHandler.getInstance().getCountry());
                location.setStreetAddress(MapDataHandler.getInstance().getAddress());
                location.setCoordinate(new LatLng(MapDataHandler.getInstance().getLatitude(), MapDataHandler.getInstance().getLongitude()));
                MapDataHandler.getInstance().reset();
                locationEdited = true;
            }
            // An empty nickname is filled from the street address first, then from the actual
            // name; if both are empty it stays empty.
            if (location.getNickName() == null || location.getNickName().isEmpty()) {
                if (location.getStreetAddress() != null && !location.getStreetAddress().isEmpty())
                    location.setNickName(location.getStreetAddress());
                else if (location.getActualName() != null && !location.getActualName().isEmpty())
                    location.setNickName(location.getActualName());
            }
        } else {
            // Starts a blank favourite at 0.0, 0.0 with empty names; newLocation makes a later
            // save add it to the manager rather than save it in place.
            location = new BSFavoriteLocationModel(0.0, 0.0);
            location.setActualName("");
            location.setNickName("");
            newLocation = true;
        }
    }

    /**
     * Called when view not visible anymore, will delete location that doesnt have valid
     * coordinates
     */
    void viewStopped(Boolean isEditableFlow) {
        // Only a model without valid coordinates is deleted, and never in the editable flow; the
        // field is cleared only once deletion succeeds.
        if (location != null && !location.hasValidCoordinates() && !isEditableFlow) {
            BSFavLocManager.getInstance().deleteLocation(location, false, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    location = null;
                }

                @Override
                public void onFailure(Throwable throwable) {
                    //ignore failure
                }
            });
        }
    }

    /**
     * Public getter for type BSLocationModel
     *
     * @return BSLocationModel used for this view.
     */
    BSLocationModel getLocation() {
        return location;
    }

    /**
     * When back button pressed, execute check to see if any data has been changed. If
     * so, confirm with user if they want to leave before saving, otherwise, just go back.
     *
     * @param c        Context we're back from
     * @param complete Completion handler
     */
    void handleBack(Context c, final CompletionHandler complete) {
        //if the model has been edited, present alert to user
        if (locationEdited) {
            // Cancel just closes the dialog and leaves the screen as it is; only OK discards the
            // changes.
            new AlertDialog.Builder(c, R.style.AlertDialog)
                    .setTitle("Confirm")
                    .setMessage("You have unsaved changes. Are you sure you want to leave?.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        //if we were adding a new location, delete it
                        if (newLocation && location != null) {
                            // A new location that is being abandoned is deleted before the caller
                            // continues; complete runs only when that deletion succeeds.
                            BSFavLocManager.getInstance().deleteLocation(location, false, new CompletionHandler() {
                                @Override
                                public void onSuccess() {
                                    complete.onSuccess();
                                }

                                @Override
                                public void onFailure(Throwable throwable) {
                                    //ignore
                                }
                            });
                        } else {
                            //otherwise just execute completion
                            complete.onSuccess();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else {
            //model wasn't edited, delete it if it has no valid coordinates
            if (location != null && !location.hasValidCoordinates()) {
                // An unedited model still lacking valid coordinates is removed before leaving;
                // complete runs after the deletion succeeds.
                BSFavLocManager.getInstance().deleteLocation(location, false, new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        location = null;
                        complete.onSuccess();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        //ignore
                    }
                });
            } else {
                complete.onSuccess();
            }
        }
    }

    /**
     * Update model accordingly based on Name field and activation of Alerts
     * switch
     */
    void updateLocationForInput(final CompletionHandler complete) {
        // Without a model that has valid coordinates nothing is persisted and the completion runs
        // at once.
        if (location != null && location.hasValidCoordinates()) {

            // Nickname order: the actual name fills an empty nickname, then any non-empty text in
            // the name field replaces it.
            if (location.getNickName().isEmpty()) {
                location.setNickName(location.getActualName());
            }

            if (delegate.getNameFieldText().length() != 0) {
                location.setNickName(delegate.getNameFieldText());
            }

            // Three paths follow: alerts on and already registered updates the server then
            // subscriptions; alerts on and not registered registers first then sends
            // subscriptions; alerts off removes a server registration if one exists, then persists
            // locally.
            alertsActive = delegate.getAlertsSwitchState();
            /*
            if alerts are active, persist the updates to the dcl server,
            which simultaneously initializes an instance of the server
             */
            if (alertsActive && location.isRegisteredOnServer()) {
                /*
                Present updated data from subscription table to persist on server
                 */
                location.setSubscriptionMap(delegate.getSubscriptions());
                // The timezone is geocoded before the server call in both alert paths, so the
                // request carries it.
                location.geocodeTimezone();
                // The location is updated on the server before its subscriptions are pushed, and
                // the local save happens only after both calls succeed; either failure goes
                // straight to complete.onFailure.
                BSFavLocManager.getInstance().updateLocationOnServer(location, new CompletionHandler() {

                    @Override
                    public void onFailure(Throwable throwable) {
                        complete.onFailure(throwable);
                    }

                    @Override
                    public void onSuccess() {
                        location.updateSubscriptionsOnServer(new CompletionHandler() {
                            @Override
                            public void onSuccess() {
                                // The field may have been set to null by a deletion callback from
                                // viewStopped or handleBack while the calls were in flight; in
                                // that case nothing is saved.
                                if (location == null) {
                                    return;
                                }

                                location.save();
                                complete.onSuccess();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                complete.onFailure(throwable);
                            }
                        });
                    }
                });
            } else if (alertsActive && !location.isRegisteredOnServer()) {
                location.geocodeTimezone();
                // Registration must succeed before subscriptions can be sent, so the delegate's
                // subscription table is read inside this callback rather than beforehand.
                location.initOnServer(new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        //get changed subscriptions and issue update to server
                        location.setSubscriptionMap(delegate.getSubscriptions());
                        location.updateSubscriptionsOnServer(new CompletionHandler() {
                            @Override
                            public void onSuccess() {
                                if (location == null) {
                                    return;
                                }

                                // A new location is added to the manager and its weather fetched;
                                // an existing one is just saved.
                                if (newLocation) {
                                    BSFavLocManager.getInstance().addLocation(location);
                                    location.refreshWeatherData();
                                } else {
                                    location.save();
                                }

                                complete.onSuccess();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                complete.onFailure(throwable);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        complete.onFailure(throwable);
                    }
                });
            } else {
                // Alerts are off: a location registered on the server is deleted there before it
                // is kept locally.
                if (location.isRegisteredOnServer()) {
                    BSFavLocManager.getInstance().deleteLocation(location, false, new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            if (location == null) {
                                return;
                            }
                            // After the server deletion the model gets a new UUID from
                            // setUuidToRandomDefault before it is added or saved locally.
                            location.setUuidToRandomDefault();
                            if (newLocation) {
                                BSFavLocManager.getInstance().addLocation(location);
                                location.refreshWeatherData();
                            } else {
                                location.save();
                            }
                            complete.onSuccess();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            complete.onFailure(throwable);
                        }
                    });
                } else {
                    // Never registered and alerts off, so the location is only persisted locally.
                    if (newLocation) {
                        BSFavLocManager.getInstance().addLocation(location);
                        location.refreshWeatherData();
                    } else {
                        location.save();
                    }

                    complete.onSuccess();
                }
            }
        } else {
            complete.onSuccess();
        }
    }

    /**
     * Updates model location based on Place details
     *
     * @param place auto complete view place details model
     */
    void updateLocationForPlaceDetails(PlaceDetails place) {
        // Nothing is updated without a model, and locationEdited stays unchanged.
        if (location == null) {
            return;
        }
        // With a null place the name stays empty and no lookups run, so state, country and city
        // are set from empty strings.
        String name = "";
        if (place != null) {
            location.setCoordinate(new LatLng(place.getLat(), place.getLng()));
            // An address that reads "Washington, DC, USA", ignoring case, is given the fixed name
            // "Washington, DC" instead of the place's own name.
            if (place.getAddress() != null && place.getAddress().toString().equalsIgnoreCase("Washington, DC, USA")) {
                name = "Washington, DC";
            } else {
                name = place.getName();
            }
        }
        String state = "";
        // Each lookup has its own try, so an IOException in one skips only that field's setter,
        // leaves the local value as an empty string and still lets the next lookups run. Each
        // lookup issues a separate reverse-geocode request for the same point.
        try {
            if (place != null)
                state = geocodeMgr.getStateNameFromCoordinates(place.getLat(), place.getLng());
            // For the Washington, DC case the state comes from the fixed text "District Of
            // Columbia" instead of the looked-up state.
            if (!name.isEmpty() && name.equalsIgnoreCase("Washington, DC")) {
                location.setState(Util.getStateAbr("District Of Columbia"));
            } else {
                location.setState(Util.getStateAbr(state));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String country = "";
        try {
            if (place != null)
                country = geocodeMgr.getCountryNameFromCoordinates(place.getLat(), place.getLng());
            location.setCountry(country);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String city = "";
        try {
            if (place != null)
                city = geocodeMgr.getCityNameFromCoordinates(place.getLat(), place.getLng());
            // For the Washington, DC case the city is fixed to "Washington" instead of the
            // looked-up value.
            if (!name.isEmpty() && name.equalsIgnoreCase("Washington, DC")) {
                location.setCity("Washington");
            }else
                location.setCity(city);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Builds the display name from the most detail available. For example, name "Boston", city
        // "Boston", state "Massachusetts" skips the first branch because the city equals the name,
        // and yields "Boston, " followed by Util.getStateAbr's result, or "Boston, Massachusetts"
        // if that result is null.
        locationEdited = true;
        if (!name.isEmpty() && name.equalsIgnoreCase("Washington, DC")) {
            if (delegate != null) {
                // The delegate and the model always receive the same string, so the field and the
                // stored actual name match.
                delegate.locationUpdateWithName(name);
            }
            location.setActualName(name);
        } else if (city != null && !city.isEmpty() && state != null && !state.isEmpty() &&
                !city.equalsIgnoreCase(name)) {
            if (Util.getStateAbr(state) != null) {
                if (delegate != null) {
                    delegate.locationUpdateWithName(name + ", " + city + ", " + Util.getStateAbr(state));
                }
                location.setActualName(name + ", " + city + ", " + Util.getStateAbr(state));
            } else {
                if (delegate != null) {
                    delegate.locationUpdateWithName(name + ", " + city + ", " + state);
                }
                location.setActualName(name + ", " + city + ", " + state);
            }

        } else if (state != null && !state.isEmpty()) {
            if (Util.getStateAbr(state) != null) {
                if (delegate != null) {
                    delegate.locationUpdateWithName(name + ", " + Util.getStateAbr(state));
                }
                location.setActualName(name + ", " + Util.getStateAbr(state));
            } else {
                if (delegate != null) {
                    delegate.locationUpdateWithName(name + ", " + state);
                }
                location.setActualName(name + ", " + state);
            }
        } else if (city != null && !city.isEmpty()) {
            if (delegate != null) {
                delegate.locationUpdateWithName(name + ", " + city);
            }
            location.setActualName(name + ", " + city);
        } else {
            if (delegate != null) {
                delegate.locationUpdateWithName(name);
            }
            location.setActualName(name);
        }

        // The nickname is always the bare place name without the city or state suffix, and it is
        // empty when place is null.
        location.setNickName(name);

        if (place != null)
            Logger.iLog("AutoCompleteTextView", "PlaceDetails: " + place.getName(), geocodeMgr.getContext());
    }

    /**
     * Toggles alerts for current location if model is not null
     *
     * @param alerts whether to show alerts on toggle
     * @return true if toggled, false if not
     */
    Boolean toggleAlertsForLocation(Boolean alerts) {
        if (location != null) {
            // Records the switch state and marks the model edited; returns false, and changes
            // nothing, when there is no model.
            alertsActive = alerts;
            locationEdited = true;
            return true;
        }
        return false;
    }

    /**
     * Toggle location edited
     *
     * @param edited whether location was edited
     */
    void toggleLocationEdited(Boolean edited) {
        // Lets the view set or clear the flag that handleBack checks.
        locationEdited = edited;
    }

    /**
     * Private helper class that wraps both Placemark information & the Android Address equivalent
     */
    private class MyGeocode {

        /**
         * Builds a new LatLng from lat and lon on each call.
         */
        private LatLng getCoordinates() {
            return new LatLng(lat, lon);
        }

        /**
         * city and country are fixed at construction; name holds the "city, state" form for
         * Address input or the placemark's full name.
         */
        private final String city;
        public String state;
        public String name;
        private final String country;
        public Double lat;
        public Double lon;
        private String fullAddress;
        private String subThoroughfare;
        private String thoroughfare;
        private String featureName;

        /**
         * Public Getter method to get the formatted Text shown in the EditText Field ;
         *
         * @return @{@link String}
         */
        private String getTextFieldEntry() {
            String entry;
            // Picks the first text that can be built. For example, sub-thoroughfare "12",
            // thoroughfare "Main St", city "Springfield", state "IL" gives the entry "12 Main St,
            // Springfield, IL" and the street address "12 Main St Springfield, IL".
            if (fullAddress != null && city != null && state != null) {
                entry = fullAddress + ", " + name;
                location.setStreetAddress(fullAddress + " " + name);
            } else if (thoroughfare != null && city != null && state != null) {
                entry = thoroughfare + ", " + name;
                location.setStreetAddress(thoroughfare + " " + name);
            } else if (fullAddress != null) {
                entry = fullAddress;
                location.setStreetAddress(fullAddress);
            } else if (city != null && state != null) {
                entry = city + ", " + state;
            } else if (featureName != null) {
                entry = featureName;
            } else if (city != null) {
                entry = city;
            } else if (state != null) {
                entry = state;
            } else {
                entry = null;
            }
            return entry;
        }

        /**
         * Returns "city, state", or whichever of the two exists, or null.
         */
        public String getActualName() {
            String name;
            if (city != null && state != null) {
                name = city + ", " + state;
            } else if (city != null) {
                name = city;
            } else if (state != null) {
                name = state;
            } else {
                name = null;
            }
            return name;
        }

        /**
         * Copies coordinates and address parts from an Android Address; fullAddress is set only
         * when both the sub-thoroughfare and the thoroughfare are present.
         */
        private MyGeocode(Address address) {
            lat = address.getLatitude();
            lon = address.getLongitude();
            city = address.getLocality();
            state = address.getAdminArea();
            country = address.getCountryName();
            this.name = city + ", " + state;

            subThoroughfare = address.getSubThoroughfare();
            thoroughfare = address.getThoroughfare();
            featureName = address.getFeatureName();

            if (subThoroughfare != null && thoroughfare != null) {
                fullAddress = subThoroughfare + " " + thoroughfare;
            }
        }

        /**
         * Placemark input sets no thoroughfare fields, so getTextFieldEntry falls through to the
         * city, state and feature cases; state is taken from the placemark state's short name when
         * present.
         */
        private MyGeocode(Placemark placemark) {
            this.lat = placemark.coordinate.latitude;
            this.lon = placemark.coordinate.longitude;
            this.city = placemark.city;
            if (placemark.state != null) {
                this.state = placemark.state.getShortName();
            }
            this.country = placemark.country;
            this.name = placemark.fullName;
        }
    }

    /**
     * Private helper class that wraps list of my geocodes
     */
    private class MyGeocodeMgr {
        /**
         * Set only through selectPlacemarkAtIndex and cleared by clear.
         */
        private MyGeocode selectedPlacemark;
        private final Context context;

        private final List<MyGeocode> placemarks = new ArrayList<>();

        public Context getContext() {
            return context;
        }

        public void add(MyGeocode placemark) {
            placemarks.add(placemark);
        }

        private void selectPlacemarkAtIndex(int index) {
            // An out-of-range index leaves the previous selection in place.
            if ((index < 0) || (index >= placemarks.size())) {
                return;
            }

            selectedPlacemark = getPlacemarkAtIndex(index);
        }

        private MyGeocode getPlacemarkAtIndex(int index) {
            // Returns null rather than throwing for an out-of-range index.
            if ((index < 0) || (index >= placemarks.size())) {
                return null;
            }

            return placemarks.get(index);
        }

        private MyGeocode getSelectedPlacemark() {
            return selectedPlacemark;
        }

        /**
         * To get the city name from coordinates.
         *
         * @param lat latitude of the location
         * @param lon longitude of the location
         * @return city name
         */
        private String getCityNameFromCoordinates(double lat, double lon) throws IOException {
            String cityName = null;
            // A new Geocoder is created per call and asked for at most one result; the method
            // returns null when there is no result or no locality.
            Geocoder gcd = new Geocoder(context);
            List<Address> addresses = gcd.getFromLocation(lat, lon, 1);

            if (addresses != null && addresses.size() > 0) {
                cityName = addresses.get(0).getLocality();
            }

            return cityName;
        }

        /**
         * To get the state name from coordinates.
         *
         * @param lat latitude of the location
         * @param lon longitude of the location
         * @return state name
         */
        private String getStateNameFromCoordinates(double lat, double lon) throws IOException {
            String stateName = null;
            Geocoder gcd = new Geocoder(context);
            // Same single-result reverse lookup, returning the admin area of the first address or
            // null.
            List<Address> addresses = gcd.getFromLocation(lat, lon, 1);
            if (addresses != null && addresses.size() > 0) {
                if (addresses.get(0).getAdminArea() != null) {
                    stateName = addresses.get(0).getAdminArea();
                }
            }
            return stateName;
        }

        /**
         * Same single-result lookup, returning the country name of the first address or null.
         */
        private String getCountryNameFromCoordinates(double lat, double lon) throws IOException {
            String countryName = null;
            Geocoder gcd = new Geocoder(context);
            List<Address> addresses = gcd.getFromLocation(lat, lon, 1);
            if (addresses != null && addresses.size() > 0) {
                if (addresses.get(0).getCountryName() != null) {
                    countryName = addresses.get(0).getCountryName();
                }
            }
            return countryName;
        }


        private MyGeocodeMgr(Context context) {
            this.context = context;
        }

        /**
         * Empties the list and drops the selection together, so no selected placemark outlives the
         * list.
         */
        public void clear() {
            placemarks.clear();
            selectedPlacemark = null;
        }
    }

    /**
     * Supplies the name field text, the alerts switch state and the subscription table used when
     * saving, and receives the display name built from place details.
     */
    interface BSAddLocationControllerPlaceDelegate {
        String getNameFieldText();
        HashMap<String, BSSubscription> getSubscriptions();
        Boolean getAlertsSwitchState();
        void locationUpdateWithName(String name);
    }

}
