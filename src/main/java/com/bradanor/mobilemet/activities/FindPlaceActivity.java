/*
 * Looks up a new place for the widget: the typed text is searched through the places service
 * (PlaceAPI), and the picked result's details are saved among the places of MyPrefsDatabase and
 * returned as RESULT_OK with "selectedLocation" = a PlacesChooserResult whose placeID is the saved
 * row's id.
 */
package com.bradanor.mobilemet.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.activities.places.PlacesChooserActivity.PlacesChooserResult;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;

import in.madapps.placesautocomplete.PlaceAPI;
import in.madapps.placesautocomplete.listener.OnPlacesDetailsListener;
import in.madapps.placesautocomplete.model.Place;
import in.madapps.placesautocomplete.model.PlaceDetails;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FindPlaceActivity extends Activity {
    /**
     * One thread runs the searches in the order they were asked, so the list shown last belongs to
     * the latest query.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private PlaceAPI placesApi;
    private ArrayAdapter<Place> results;
    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so leaving by back, or any way other than a pick, reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.find_place);
        // One random session token is made per screen, and every autocomplete and details call on
        // this screen uses it.
        placesApi = new PlaceAPI.Builder()
                .apiKey(getString(R.string.googlePlacesAPIKey))
                .sessionToken(UUID.randomUUID().toString())
                .packageName(getPackageName())
                .build(this);
        query = findViewById(R.id.find_place_query);
        results = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.find_place_results);
        list.setAdapter(results);
        list.setOnItemClickListener((parent, view, position, id) -> choose(results.getItem(position)));
        findViewById(R.id.find_place_search).setOnClickListener(v -> search());
        // Only the keyboard's search action starts a search; other actions return false and get
        // their usual handling.
        query.setOnEditorActionListener((v, action, event) -> {
            if (action != EditorInfo.IME_ACTION_SEARCH) return false;
            search();
            return true;
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops a queued search and interrupts one in progress once the screen is
        // gone.
        worker.shutdownNow();
    }

    private void search() {
        final String text = query.getText().toString().trim();
        // Blank or whitespace-only text starts no search.
        if (text.isEmpty()) return;
        worker.execute(() -> {
            try {
                // autocomplete blocks, hence the worker thread; the adapter may only be changed on
                // the main thread, so results go back through runOnUiThread.
                final List<Place> places = placesApi.autocomplete(text);
                runOnUiThread(() -> {
                    results.clear();
                    results.addAll(places);
                    // An empty answer still clears the old list, then shows a toast.
                    if (places.isEmpty()) Toast.makeText(this, R.string.misc_no_places_found, Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                // Any failure shows its message; a null message shows as "null".
                runOnUiThread(() -> Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show());
            }
        });
    }

    private void choose(Place place) {
        placesApi.fetchPlaceDetails(place.getId(), new OnPlacesDetailsListener() {
            @Override
            public void onError(@NonNull String message) {
                Toast.makeText(FindPlaceActivity.this, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPlaceDetailsFetched(@NonNull PlaceDetails details) {
                String address = details.getAddress() == null ? "" : details.getAddress();
                // The country is the text after the last comma, so "Oslo, Norway" gives "Norway".
                // With no comma lastIndexOf is -1, so the whole address is used, and no address
                // gives "".
                String country = address.substring(address.lastIndexOf(',') + 1).trim();
                ContentValues row = new ContentValues();
                row.put("name", details.getName());
                row.put("latitude", details.getLat());
                row.put("longitude", details.getLng());
                row.put("country", country);
                // The new row's id becomes the result's placeID; SQLiteDatabase.insert returns -1
                // when the row could not be added.
                long id = SybeMexApplication.getInstance().getPrefsDatabase().getWritableDatabase().insert("places", null, row);
                Intent data = new Intent().putExtra("selectedLocation",
                        new PlacesChooserResult(String.valueOf(id), details.getName(), details.getLat(), details.getLng(), country));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
