/* Stand-in for the Places autocomplete library's details callback (in.madapps.placesautocomplete). */
package in.madapps.placesautocomplete.listener;

import androidx.annotation.NonNull;

import in.madapps.placesautocomplete.model.PlaceDetails;

public interface OnPlacesDetailsListener {
    void onError(@NonNull String message);

    void onPlaceDetailsFetched(@NonNull PlaceDetails placeDetails);
}
