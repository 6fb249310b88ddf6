/*
 * Drives the locations list and the add/edit location activity in Robolectric against a
 * WeatherServer, with alert subscriptions loaded in setUp so the add screen has alert rows to
 * show. Tests act through clicks, menu items and text fields, then check the local BSFavLocManager
 * state and the records returned by TestSdk.serverLocations(). Work that finishes off the main
 * thread is observed with TestSdk.await conditions.
 */
package com.sybemex.forecastsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSAlertSubscriptionManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.ServerApi;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;
import com.sybemex.forecastsdk.ui.locations.addLocation.BSAddLocationPlaceActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import in.madapps.placesautocomplete.model.Place;
import stubs.server.WeatherServer;

/** The locations list and the add/edit location screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSdk.ListGeocoder.class)
public class LocationScreensTest {
    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        // The town field's suggestions and place details depend on this key being set before the
        // add activity is built.
        BaronForecast.getInstance().setGooglePlacesAPIKey("demo-key");
        TestSdk.done(ServerApi.getInstance()::register);
        TestSdk.done(BSAlertSubscriptionManager.getInstance()::loadSubscriptionsFromServer);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Set up on the server first, then added to the manager, so local and server lists start out
     * matching.
     */
    private static BSFavoriteLocationModel saved(double lat, double lon, String actualName, String nickName) throws Exception {
        BSFavoriteLocationModel location = new BSFavoriteLocationModel(lat, lon);
        location.setActualName(actualName);
        location.setNickName(nickName);
        TestSdk.done(location::initOnServer);
        BSFavLocManager.getInstance().addLocation(location);
        return location;
    }

    /** Lays the list out and answers the row view at the adapter position. */
    private static View row(ListView list, int position) {
        // Exact specs of 480 by 3000 px lay out enough rows that positions used here get a child
        // view; measuring again on each call refreshes rows after a click changes them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        // Child indexes are relative to the first visible row, hence the subtraction.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void locationsListShowsDeviceAndSavedRowsAndMakesDefaultHidesTheDeviceAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and TestSdk.giveAFix must both come before getDeviceLocation, which has
        // to return a device location for row 0 to exist.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSdk.giveAFix(38.9717, -95.2353);
        BSDeviceLocationModel device = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
        assertNotNull(device);
        BSFavoriteLocationModel home = saved(38.9717, -95.2353, "Lawrence, KS", "Home");
        BSFavoriteLocationModel work = saved(39.7392, -104.9903, "Denver, CO", "Work");

        BSLocationsActivity activity = Robolectric.buildActivity(BSLocationsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.locations_list_view);
        // Device row at position 0, then Home at 1 and Work at 2, giving three rows.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Home", text(row(list, 1), R.id.location_nickname_text_view));
        assertEquals("Work", text(row(list, 2), R.id.location_nickname_text_view));

        row(list, 2).findViewById(R.id.defaultButtonLayout).performClick();
        assertEquals(work, BSActiveLocationManager.getInstance().getActiveLocation());
        // The row is laid out again so the marker reflects the new active location.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.active_loc_image).getVisibility());

        // Hiding the device clears its userEnabled flag but keeps its row, whose text switches to
        // the hidden label.
        row(list, 0).findViewById(R.id.gpsButtonLayout).performClick();
        assertFalse(device.getUserEnabled());
        assertEquals("Current location hidden", text(row(list, 0), R.id.location_actualname_text_view));

        row(list, 1).findViewById(R.id.deleteButtonLayout).performClick();
        // Deleting Home finishes asynchronously; afterwards Work moves up to position 1 and the
        // server must hold Work's id as its one remaining record.
        TestSdk.await("row deleted", () -> list.getAdapter().getCount() == 2);
        assertEquals("Work", text(row(list, 1), R.id.location_nickname_text_view));
        assertEquals(1, BSFavLocManager.getInstance().countLocations());
        assertEquals(work.getUuid(), TestSdk.serverLocations().getJSONObject(0).getString("id"));
        assertEquals(1, TestSdk.serverLocations().length());
    }

    @Test
    public void addLocationRejectsBadEntriesSavesAPickedTownWithItsAlertsAndEditsItsName() throws Exception {
        BSAddLocationPlaceActivity add = Robolectric.buildActivity(BSAddLocationPlaceActivity.class).setup().get();
        // stopRunning and setRunning flip the flag isRunning reports; the activity is left running
        // for the rest of the test.
        assertTrue(add.isRunning());
        add.stopRunning();
        assertFalse(add.isRunning());
        add.setRunning();
        EditText name = add.findViewById(R.id.location_name_field);
        // Each rejected save shows a toast with a custom view, read through its R.id.text child.
        shadowOf(add).clickMenuItem(R.id.done);
        assertEquals(add.getString(R.string.please_enter_a_city), text(ShadowToast.getLatestToast().getView(), R.id.text));
        name.setText("Home~");
        shadowOf(add).clickMenuItem(R.id.done);
        // A name containing "~" is refused, and neither that refusal nor the empty-city one
        // finishes the activity or saves anything locally or on the server.
        assertEquals(add.getString(R.string.location_name_contains_invalid_characters), text(ShadowToast.getLatestToast().getView(), R.id.text));
        assertFalse(add.isFinishing());
        assertEquals(0, BSFavLocManager.getInstance().countLocations());
        assertEquals(0, TestSdk.serverLocations().length());

        // The name is left empty, so the saved location takes its name from the picked place, as
        // the hint check further down shows.
        name.setText("");
        ListView alerts = add.findViewById(R.id.subscription_listview);
        View tornado = row(alerts, 2);
        assertEquals("Tornado Warning", text(tornado, R.id.alert_name_text));
        // Tapping the Tornado Warning row changes the subscription set that ends up in the server
        // record below.
        alerts.performItemClick(tornado, 2, 2);
        AutoCompleteTextView town = add.findViewById(R.id.autoCompleteEditText);
        town.setText("Law");
        ListAdapter suggestions = town.getAdapter();
        TestSdk.await("suggestions", () -> suggestions.getCount() > 0);
        assertEquals("Lawrence, KS, USA", ((Place) suggestions.getItem(0)).getDescription());
        // The suggestion popup is never shown, so a ListView carrying the suggestions adapter
        // stands in as the click's parent, and position 0 selects the Lawrence entry.
        ListView dropDown = new ListView(add);
        dropDown.setAdapter(suggestions);
        town.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        // Place details arrive asynchronously and show up as the name field's hint.
        TestSdk.await("place details", () -> String.valueOf(name.getHint()).startsWith("Lawrence"));
        shadowOf(add).clickMenuItem(R.id.done);
        // The activity finishes only after a successful save, with RESULT_OK as its result.
        TestSdk.await("saved", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        assertEquals(1, BSFavLocManager.getInstance().countLocations());
        BSLocationModel location = BSFavLocManager.getInstance().getLocations().get(0);
        JSONObject record = TestSdk.serverLocations().getJSONObject(0);
        assertEquals(location.getUuid(), record.getString("id"));
        assertEquals(record.toString(), "Lawrence, KS", location.getActualName());
        assertEquals(38.9717, location.getLatitude(), 1e-6);
        assertEquals(-95.2353, location.getLongitude(), 1e-6);
        // location_value is a JSON string holding a point whose coordinates list longitude first,
        // then latitude.
        assertEquals("[-95.2353,38.9717]", new JSONObject(record.getString("location_value")).getJSONArray("coordinates").toString());
        // Exactly these three codes in this order, after the Tornado Warning row was tapped.
        assertEquals("[\"SVR\",\"FFW\",\"WSW\"]", record.getJSONArray("subscriptions").toString());

        // Passing the saved uuid as the "location" extra opens the same activity on that existing
        // location.
        Intent editIntent = new Intent(RuntimeEnvironment.getApplication(), BSAddLocationPlaceActivity.class).putExtra("location", location.getUuid());
        BSAddLocationPlaceActivity edit = Robolectric.buildActivity(BSAddLocationPlaceActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.location_name_field)).setText("Cabin");
        shadowOf(edit).clickMenuItem(R.id.done);
        TestSdk.await("edited", edit::isFinishing);
        assertEquals("Cabin", BSFavLocManager.getInstance().getLocations().get(0).getNickName());
        // The local nickname changes at once, but the server name is polled until it matches.
        TestSdk.await("name on server", () -> {
            try {
                return "Cabin".equals(TestSdk.serverLocations().getJSONObject(0).getString("name"));
            } catch (Exception e) {
                // getJSONObject and getString throw the checked JSONException, so it is rethrown
                // as an AssertionError from inside the condition.
                throw new AssertionError(e);
            }
        });
    }
}
