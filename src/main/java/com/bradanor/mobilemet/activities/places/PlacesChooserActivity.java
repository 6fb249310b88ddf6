/*
 * Lets the user pick a saved place, look up a new one, or choose the device location, and returns
 * the choice to the caller as a PlacesChooserResult under the "selectedLocation" extra. Saved
 * places come from the prefs database as a Cursor kept in cachedCursor. The list adapter and the
 * click, name and delete handlers all read rows from that one cursor by position. swapCursor
 * closes the previous cursor whenever a fresh query replaces it. Deletion goes through a
 * confirmation dialog that remembers the row in selectedPosition.
 */
package com.bradanor.mobilemet.activities.places;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.activities.FindPlaceActivity;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.utils.database.MyPrefsDatabase;
import com.flurry.android.FlurryAgent;

public class PlacesChooserActivity extends AppCompatActivity {
	private MyPrefsDatabase prefsDatabase;
	private SybeMexApplication application;
	private Cursor cachedCursor = null;
	private PlacesCursorAdapter adapter;

	private int selectedPosition; //position of the place waiting for delete confirmation

	/**
	 * Started by the new-location button. A successful FindPlaceActivity result is passed on
	 * unchanged to this activity's caller and the chooser closes; a cancel leaves the chooser
	 * open.
	 */
	ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> {
				if (result.getResultCode() == RESULT_OK) {
					setResult(RESULT_OK, result.getData());
					finish();
				}
			});

	/**
	 * Reads column 1 of the cached cursor, the column the row click treats as the name. An
	 * out-of-range position, including any position on an empty list, returns an empty string
	 * without moving the cursor.
	 */
	public String getCachedPlaceName(int position) {
		if (position >= 0 && position < cachedCursor.getCount()) {
			cachedCursor.moveToPosition(position);
			return cachedCursor.getString(1);
		}
		return "";
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// application is read before super.onCreate because getApplication only needs the attached
		// application.
		application = (SybeMexApplication) getApplication();
		super.onCreate(savedInstanceState);
		// Leaving by back or the up button therefore reports RESULT_CANCELED; each selection path
		// replaces this with RESULT_OK.
		setResult(RESULT_CANCELED); //default to canceled until something selected

		prefsDatabase = application.getPrefsDatabase();

		ActionBar actionBar;
		if ((actionBar = getSupportActionBar()) != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		setContentView(R.layout.setlocation);

		setTitle("Select location");

		Button newLocButton = findViewById(R.id.enterNewLocation);
		newLocButton.setOnClickListener(view -> {
			Intent intent = new Intent(PlacesChooserActivity.this, FindPlaceActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			resultLauncher.launch(intent);
		});

		Button useCurrentButton = findViewById(R.id.useCurrent);
		useCurrentButton.setOnClickListener(view -> {
			// The device choice is an object with an empty placeID, which is what isDeviceLocation
			// tests.
			PlacesChooserResult res = PlacesChooserResult.useDeviceLocation();
			Intent data = new Intent();
			data.putExtra("selectedLocation",res);

			setResult(RESULT_OK,data);
			finish();
		});

		ListView cachedLocationsListView = findViewById(R.id.cachedLocationsList);


		// Each row's delete button reports its list position here. The position waits in
		// selectedPosition until the dialog's OK button uses it.
		PlacesDeleteListener deleteListener = new PlacesDeleteListener() {
			@Override
			public void onClick(View v, int position) {
				selectedPosition = position;
				showDeleteConfirmation();
			}
		};

		// Only the name column is bound automatically, into R.id.city_entry of each places_entry
		// row.
		String[] fromColumns = new String[]{"name"};
		int[] toViews = new int[]{R.id.city_entry};

		// swapCursor stores the query result in cachedCursor and also hands it to the adapter, so
		// the adapter and the handlers below see the same rows.
		adapter = new PlacesCursorAdapter(this, R.layout.places_entry, swapCursor(prefsDatabase.getPlaces()), fromColumns, toViews, deleteListener);
		cachedLocationsListView.setAdapter(adapter);
		cachedLocationsListView.setItemsCanFocus(false);
		cachedLocationsListView.setOnItemClickListener((parent, view, position, id) -> {

			// The reads below take the columns in this order: 0 identifier, 1 name, 2 latitude, 3
			// longitude, 4 country code. A position outside the cursor does nothing and leaves the
			// activity open.
			if (position >= 0 && position < cachedCursor.getCount()) {
				cachedCursor.moveToPosition(position);
				String iden       = cachedCursor.getString(0);
				String name       = cachedCursor.getString(1);
				double centerLat  = cachedCursor.getDouble(2);
				double centerLong = cachedCursor.getDouble(3);
				String country    = cachedCursor.getString(4);

				PlacesChooserResult result = new PlacesChooserResult(iden,name,centerLat,centerLong,country);
				Intent data = new Intent();
				data.putExtra("selectedLocation",result);

				setResult(RESULT_OK,data);

				finish(); //done here
			}

		});

		// A second query replaces the cursor created just above; swapCursor closes the first one
		// before the adapter receives the new one.
		adapter.changeCursor(swapCursor(prefsDatabase.getPlaces()));
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		swapCursor(null);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the up/home item has an action, which finishes with the default canceled result.
		// Every item is reported as handled because true is always returned.
		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				break;
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		Util.logPageView(getApplicationContext(), PlacesChooserActivity.this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session opened here is closed in onStop, so the two calls stay paired across each
		// start/stop cycle.
		FlurryAgent.onStartSession(this);
		Util.logEvent(getApplicationContext(), "location manager entered");
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	/**
	 * Swaps in a new cursor and closes the old one
	 *
	 * @param newCursor The new cursor, will be closed on next cursor swap
	 * @return Pass-thru of newCursor
	 */
	Cursor swapCursor(Cursor newCursor) {
		// Closing before overwriting means each query result is closed exactly when the next one
		// replaces it; the first call finds null and closes nothing.
		if (cachedCursor != null) {
			cachedCursor.close();
		}
		cachedCursor = newCursor;
		return newCursor;
	}

	/**
	 * Reads the row's identifier from column 0 as an int and passes it to deletePlace as a string.
	 * It then re-queries so both the list and cachedCursor drop the deleted row. Out-of-range
	 * positions are ignored.
	 */
	void deletePlaceAt(int position) {
		if (position >= 0 && position < cachedCursor.getCount()) {
			cachedCursor.moveToPosition(position);
			prefsDatabase.deletePlace(String.valueOf(cachedCursor.getInt(0)));
			adapter.changeCursor(swapCursor(prefsDatabase.getPlaces()));
		}
	}

	private void showDeleteConfirmation() {
		// OK calls deletePlaceAt with the position stored by the delete listener; cancel closes
		// the dialog without deleting.
		new AlertDialog.Builder(this, R.style.AlertDialog)
				.setTitle("Confirm")
				.setMessage("Are you sure you want to delete this location? This action cannot be undone.")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> deletePlaceAt(selectedPosition))
				.setNegativeButton(android.R.string.cancel, null).show();
	}


	/**
	 * Parcelable payload of the "selectedLocation" extra. An empty placeID marks the device
	 * location; any other placeID marks a named place with its coordinates and country.
	 */
	static public class PlacesChooserResult implements Parcelable {
		public String placeID;
		public String name;
		public double lat;
		public double lon;
		public String country;

		//device location
		static public PlacesChooserResult useDeviceLocation() {
			return new PlacesChooserResult();
		}

		public PlacesChooserResult() {
			//device location
			placeID = "";
			name = "";
			lon = 0;
			lat = 0;
			country = "";
		}

		public PlacesChooserResult(String identifier, String placeName, double latitude, double longitude, String countryCode) {
			//named location
			placeID = identifier;
			name = placeName;
			lat = latitude;
			lon = longitude;
			country = countryCode;
		}

		public boolean isDeviceLocation() {
			// True only for an empty identifier, as set by the no-argument constructor. placeID
			// must be non-null here.
			return placeID.length() == 0;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order here must match the read order in createFromParcel: placeID, name,
			// lat, lon, country.
			dest.writeString(placeID);
			dest.writeString(name);
			dest.writeDouble(lat);
			dest.writeDouble(lon);
			dest.writeString(country);
		}

		public static final Parcelable.Creator<PlacesChooserResult> CREATOR = new ResultCreator();

		/**
		 * Raw Creator. It starts from the no-argument constructor and then overwrites every field
		 * in the same order writeToParcel used.
		 */
		private static class ResultCreator implements Parcelable.Creator {
			@Override
			public Object createFromParcel(Parcel source) {
				PlacesChooserResult result = new PlacesChooserResult();

				result.placeID = source.readString();
				result.name = source.readString();
				result.lat = source.readDouble();
				result.lon = source.readDouble();
				result.country = source.readString();

				return result;
			}

			@Override
			public Object[] newArray(int size) {
				return new PlacesChooserResult[size];
			}
		}
	}
}
