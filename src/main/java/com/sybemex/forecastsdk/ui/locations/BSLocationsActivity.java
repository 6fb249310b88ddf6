/*
 * Lists the saved locations and the device location, and handles the row buttons through the
 * BSLocationsAdapterMenuListener callbacks. Every action changes state in the location managers
 * and then calls refresh, which reloads the list from BSFavLocManager so the rows reflect the
 * change. Alert toggles go to the server asynchronously, and the active location is moved to the
 * changed location's uuid when it was the active one.
 */
package com.sybemex.forecastsdk.ui.locations;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.locations.addLocation.BSAddLocationPlaceActivity;

/**
 * The locations list: the device location's row, the saved locations and the add button. Its rows'
 * buttons turn alerts on or off, make a location the default one, edit, delete, and show or hide
 * the device location.
 */
public class BSLocationsActivity extends AppCompatActivity implements BSLocationsAdapterMenuListener {

    private BSLocationsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bs_locations);
        // Orientation is read once at creation and handed to the adapter.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        adapter = new BSLocationsAdapter(this, BSFavLocManager.getInstance().getLocations(), landscape);
        ListView listView = findViewById(R.id.locations_list_view);
        adapter.setListView(listView);
        adapter.setMenuListener(this);
        listView.setAdapter(adapter);
    }

    /** After the add/edit screen, whatever its result: an edit may have changed the model in place. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BSAddLocationPlaceActivity.kToAddedNewLocation) {
            refresh();
        }
    }

    private void refresh() {
        // Takes a fresh list from the manager before notifying, so added or deleted locations
        // appear.
        adapter.setLocations(BSFavLocManager.getInstance().getLocations());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void changedFavLocationCheckbox(String uuid, boolean checked) {
        setAlerts(BSFavLocManager.getInstance().getLocationForId(uuid), checked);
    }

    @Override
    public void changedCurrentLocationCheckbox(boolean checked) {
        // A null device location is handled by setAlerts as a plain redraw.
        setAlerts(BSDeviceManager.getInstance().getDeviceLocation(false, false, false), checked);
    }

    /**
     * Registers the location on the alerts server, or removes it there. Its uuid changes either way,
     * so the active location follows it.
     */
    private void setAlerts(final BSLocationModel location, boolean on) {
        // Null, or already in the requested state: nothing is sent, and the redraw puts the
        // checkbox back to the actual state.
        if (location == null || on == location.isRegisteredOnServer()) {
            refresh();
            return;
        }
        // Recorded before the server call, so the active selection can be moved to the location's
        // new uuid afterwards.
        final boolean active = location.equals(BSActiveLocationManager.getInstance().getActiveLocation());
        CompletionHandler done = new CompletionHandler() {
            @Override
            public void onSuccess() {
                // Only removal sets a random local uuid here and saves the location with it;
                // registration changes nothing locally in this handler.
                if (!on) {
                    location.setUuidToRandomDefault();
                    location.save();
                }
                // Keeps the active selection pointing at this location under its new uuid.
                if (active) BSActiveLocationManager.getInstance().setSelectedLocation(location.getUuid());
                refresh();
            }

            @Override
            public void onFailure(Throwable err) {
                // String.valueOf turns a null message into the text "null" instead of throwing.
                Toast.makeText(getApplicationContext(), String.valueOf(err.getMessage()), Toast.LENGTH_LONG).show();
                // The redraw resets the checkbox to the state that did not change.
                refresh();
            }
        };
        if (on) {
            location.initOnServer(done);
        } else {
            // Removing alerts goes through deleteLocation with false, where a row's delete passes
            // true; done then gives the location its new uuid.
            BSFavLocManager.getInstance().deleteLocation(location, false, done);
        }
    }

    @Override
    public void defaultUsingID(String uuid) {
        BSActiveLocationManager.getInstance().setSelectedLocation(uuid);
        refresh();
    }

    @Override
    public void editUsingID(String uuid) {
        Intent intent = new Intent(this, BSAddLocationPlaceActivity.class);
        // The add screen receives the uuid to edit under "location"; its result returns to
        // onActivityResult with the same request code.
        intent.putExtra("location", uuid);
        startActivityForResult(intent, BSAddLocationPlaceActivity.kToAddedNewLocation);
    }

    @Override
    public void deleteUsingID(String uuid) {
        BSLocationModel location = BSFavLocManager.getInstance().getLocationForId(uuid);
        // An unknown uuid does nothing.
        if (location == null) return;
        BSFavLocManager.getInstance().deleteLocation(location, true, new CompletionHandler() {
            @Override
            public void onSuccess() {
                refresh();
            }

            @Override
            public void onFailure(Throwable err) {
                // On failure the list is left as it was.
                Toast.makeText(getApplicationContext(), String.valueOf(err.getMessage()), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void gpsUsingID(String uuid) {
        BSDeviceLocationModel device = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
        // Only the device location's own uuid toggles it; any other uuid is ignored.
        if (device == null || !uuid.equals(device.getUuid())) return;
        // Flips shown and hidden, and saves before redrawing.
        device.setUserEnabled(!device.getUserEnabled());
        device.save();
        refresh();
    }
}
