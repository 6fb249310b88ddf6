/*
 * Configures a home-screen weather widget, either when it is first placed or when an existing one
 * is updated. The user picks a place through PlacesChooserActivity, whose result arrives in
 * onActivityResult, and may open ColorPickerActivity. The colour is later read from the
 * "widgetConfig" preferences. The add button broadcasts the place to WeatherWidget with an add or
 * update action, then returns RESULT_OK with the widget id. In update mode, onCreate fills in the
 * place, labels and id from the launching extras.
 */
package com.bradanor.mobilemet.activities;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.activities.places.PlacesChooserActivity;
import com.bradanor.mobilemet.activities.places.PlacesChooserActivity.PlacesChooserResult;
import com.bradanor.mobilemet.views.weather.WeatherWidget;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.utils.Logger;

public class WidgetConfigActivity extends Activity {
	
	/**
	 * Stays null until a place is chosen or prefilled for an update, and the add button refuses to
	 * go on while it is null.
	 */
	private PlacesChooserResult placeSelected = null;
    private TextView locationText;
    private Button colorButton;
    /**
     * In add mode this is read from the host's extras when the location or colour button is
     * pressed. In update mode it comes from the "widgetID" extra in onCreate.
     */
    private int appWidgetId;
    private boolean isUpdate = false;
    private String updatePlaceId = "";
    private String name = "";
    private double lat = 0;
    private double lon = 0;
    private String country = "";

    /**
     * Returns null without the fine location permission or when neither provider has a last known
     * fix. GPS is tried before network.
     */
    public static Location getCurrentLocation(Context contextArg)
    {
        LocationManager manager = (LocationManager)contextArg.getSystemService(Context.LOCATION_SERVICE);
        Location loc = null;

        if(ContextCompat.checkSelfPermission(contextArg,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if(loc == null) {
                loc = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        return loc;
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only a successful return from the place chooser counts; a cancelled chooser leaves the
		// previous selection in place.
		if(requestCode == 101  && resultCode == Activity.RESULT_OK)  // 101 place chooser
		{
			if(intent != null)
			{
				Parcelable chosenPlace = intent.getParcelableExtra("selectedLocation");

				// Anything other than a PlacesChooserResult under "selectedLocation" is ignored.
				if(chosenPlace != null && chosenPlace instanceof PlacesChooserResult)
				{
					// User chose a place
					setChosenLocation((PlacesChooserResult) chosenPlace);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set the result to CANCELED.  This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);

		setContentView(R.layout.widget_config_activity);
		
		final WidgetConfigActivity activity = this;
		final Button buttonSelectLocation = findViewById(R.id.choose_location_button);
		buttonSelectLocation.setOnClickListener(view -> {
				Bundle extras = activity.getIntent().getExtras();

				if(extras != null) 
				{
                    // isUpdate is set later in onCreate, but before any click can run, so here it
                    // already reflects the launch mode. Update mode keeps the id read from
                    // "widgetID".
                    if(!isUpdate) {
				        activity.appWidgetId = extras.getInt(
                                AppWidgetManager.EXTRA_APPWIDGET_ID,
                                AppWidgetManager.INVALID_APPWIDGET_ID);
                    }
				}
				
				
				Intent intent = new Intent(activity, PlacesChooserActivity.class);
				intent.putExtra("selectInApp", false);
				// 101 is the request code that onActivityResult matches.
				startActivityForResult(intent, 101);
		});
		
		colorButton = findViewById(R.id.select_color_button);
		colorButton.setOnClickListener(view -> {
                Bundle extras = activity.getIntent().getExtras();

                if(extras != null)
                {
                    if(!isUpdate) {

                        activity.appWidgetId = extras.getInt(
                                AppWidgetManager.EXTRA_APPWIDGET_ID,
                                AppWidgetManager.INVALID_APPWIDGET_ID);
                    }
                }

                Intent intent = new Intent(activity, ColorPickerActivity.class);
                intent.putExtra("selectInApp", false);
                // Started without waiting for a result; the colour is picked up from preferences
                // when the widget is added.
                startActivity(intent);
        });

		locationText = findViewById(R.id.location_text_view);
		
		Button buttonAddWidget = findViewById(R.id.add_widget_button);
		buttonAddWidget.setOnClickListener(view -> {

                // In add mode, placeSelected can only come from the chooser opened by the location
                // button, so appWidgetId has already been read by the time this check passes.
                if(placeSelected == null) 
                {
                    Toast.makeText(activity.getApplicationContext(), "Please select a location for the Widget.", Toast.LENGTH_LONG).show();
                } 
    			else
    			{
    			    // For the device-location entry, a fresh device fix replaces the coordinates
    			    // and clears the place id. Without a fix, the chooser's values are sent
    			    // unchanged.
    			    if(placeSelected.isDeviceLocation())
    			    {
    			        Location deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(true, false, false);

                        if(deviceLocation != null) {
                            placeSelected.lat = deviceLocation.getLatitude();
                            placeSelected.lon = deviceLocation.getLongitude();
                            placeSelected.name = "Current Location";
                            placeSelected.placeID = "";
                        }
                    }
                                        
                    SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("widgetConfig", Context.MODE_PRIVATE);
                    // 0 means no colour is stored, and in that case no colour extra is sent.
                    int widgetColor = prefs.getInt("widgetBackgroundColor", 0);

                    Intent i = new Intent(activity.getApplicationContext(), WeatherWidget.class);
                    
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("widgetID", activity.appWidgetId);
                    i.putExtra("placeID", placeSelected.placeID);
                    i.putExtra("lat", placeSelected.lat);
                    i.putExtra("lon", placeSelected.lon);
                    i.putExtra("name", placeSelected.name);

                    // The action tells WeatherWidget whether to add a new location or replace the
                    // location of an existing widget.
                    if (activity.isUpdate) {
                        i.setAction("WeatherWidgetUpdateLocation");
                    } else {
                        i.setAction("WeatherWidgetAddLocation");
                    }

                    if(widgetColor != 0) {
                        i.putExtra("widgetBackgroundColor", widgetColor);
                    }

                    activity.sendBroadcast(i);
                    
                    // Pass back widgetID
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
                    // RESULT_OK with the widget id replaces the CANCELED result set at the start,
                    // so the host keeps the widget.
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                    
                    activity.finish();
                }
        });


        Bundle extras = getIntent().getExtras();
        // These extras are read on every launch. In add mode the defaults apply, so isUpdate stays
        // false.
        isUpdate = extras.getBoolean("isUpdate", false);
        updatePlaceId = extras.getString("updatePlaceID", "");
        name = extras.getString("name", "");
        lat = extras.getDouble("widgetLocationLatitude", 0.0);
        lon = extras.getDouble("widgetLocationLongitude", 0.0);
        country = extras.getString("country", "");
        if (isUpdate) {
            try {
                // Prefills the selection so an update can be confirmed without choosing again. A
                // failure is logged and leaves the selection null.
                placeSelected = new PlacesChooserResult(updatePlaceId, name, lat, lon, country);

                if (placeSelected.isDeviceLocation()) {
                    locationText.setText(getApplicationContext().getString(R.string.currentLocation));
                } else {
                    locationText.setText(placeSelected.name);
                }

                if (colorButton != null) {
                    colorButton.setText(getApplicationContext().getString(R.string.updateColor));
                }
            } catch (Exception e) {
                Logger.iLog("Unable to assign update Widget", getApplicationContext());
            }
        }
        if (isUpdate) {
            buttonAddWidget.setText(getApplicationContext().getString(R.string.updateWidget));
            // -1 is used when an update launch lacks the id.
            appWidgetId = extras.getInt("widgetID", -1);
            Log.e("BaronWx:Widget", "Updating location for widget: " + appWidgetId);
        }
	}	

	/**
	 * Receives the chooser's result. The label shows the current-location string for the device
	 * entry and the place name otherwise.
	 */
	public void setChosenLocation(PlacesChooserResult placeChosen)
	{
		placeSelected = placeChosen;

		if(placeSelected.isDeviceLocation())
		{
		    locationText.setText(getApplicationContext().getString(R.string.currentLocation));
        }
		else
        {
            locationText.setText(placeSelected.name);
        }
	}
}
