/*
 * Screen for creating or editing a forecast location, with a place-search field backed by a Places
 * API client, a name field, an alerts switch and a list of alert subscriptions grouped by
 * category, all placed in a header view of the subscription list. onCreate builds the Places
 * client and the controller, and gives the controller a delegate that reads the switch, the name
 * and the subscriptions back from the views. onResume asks the controller to load the location
 * named by the intent's "location" extra and fills the views from it. Picking a suggestion fetches
 * place details for the controller, and the Done item validates the input and asks the controller
 * to save. Text watchers are attached only from the end of onResume until onPause, so the setText
 * calls made while filling the views don't mark the location as edited.
 */
package com.sybemex.forecastsdk.ui.locations.addLocation;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSAlertSubscriptionManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.FontColorManager;
import com.sybemex.forecastsdk.controllers.StringManager;
import com.sybemex.forecastsdk.core.BaseActivity;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSCoreLocationModel;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSSubscription;
import com.sybemex.forecastsdk.ui.maps.BSAddLocationMapboxActivity;
import com.sybemex.forecastsdk.ui.maps.MapDataHandler;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.Util;

import in.madapps.placesautocomplete.PlaceAPI;
import in.madapps.placesautocomplete.adapter.PlacesAutoCompleteAdapter;
import in.madapps.placesautocomplete.listener.OnPlacesDetailsListener;
import in.madapps.placesautocomplete.model.Place;
import in.madapps.placesautocomplete.model.PlaceDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class BSAddLocationPlaceActivity extends BaseActivity {

    /**
     * Category names in order of first appearance, rebuilt by getCategoriesAndPreferences and
     * handed to the adapter.
     */
    private ArrayList<String> categories;
    /**
     * Maps each category name to its subscriptions, in the order they came from the source list.
     */
    private HashMap<String, ArrayList<BSSubscription>> preferences;

    private AlertPreferencesAdapter adapter;

    private TextView alertsEnabledTextView;

    private LinearLayout alertsSubsListView;
    /**
     * Set just before the map screen is launched and reset in onResume, so onStop can tell the
     * controller whether the stop comes from opening the map.
     */
    private boolean isGoingToMapActivity = false;
    /**
     * Set in onResume whenever a location is loaded; once set, Done also requires the controller
     * to report a valid location.
     */
    private boolean addressChanged = false;
    private SwitchCompat locationAlertsSwitch;
    /**
     * Kept in a field so updateUI can detach it while setting the switch in code and then reattach
     * it.
     */
    private CompoundButton.OnCheckedChangeListener switchListener;
    private ListView subscriptionsListView;
    private TextWatcher nameWatcher;
    private TextWatcher autoCompleteEditTextWatcher;
    private BSAddLocationPlaceController controller;
    private PlaceAPI placesApi;

    private AutoCompleteTextView autoCompleteEditText;

    private EditText nameField;

    public static final int kToAddedNewLocation = 282;

    /**
     * Stays null until onCreateOptionsMenu runs, and changeMenuItemDoneColor does nothing before
     * then.
     */
    private MenuItem itemMenuDone = null;

    /**
     * Tints the Done title by replacing it with a span that covers the whole text: menu_text_color
     * once a place is picked or the search field has text on resume, and menu_text_color_done when
     * the menu is created or the search field is emptied.
     */
    private void changeMenuItemDoneColor(@ColorInt int colour) {
        if (itemMenuDone == null) return;
        SpannableString s = new SpannableString(getString(R.string.done));
        s.setSpan(new ForegroundColorSpan(colour), 0, s.length(), 0);
        itemMenuDone.setTitle(s);
    }



    /**
     * Checks run in order and the first failure returns: no loaded location does nothing, an
     * invalid name shows a toast, and fewer than 3 search characters without a valid location
     * shows a "please enter a city" toast. For example, "NY" with no valid location stops at the
     * city toast, while "NY" with a valid location goes on to save.
     */
    private void doneButtonPressed() {
        // Ends editing in the name field before its text is validated.
        nameField.clearFocus();
        
        if(controller.getLocation() == null) {
            return;
        }
        if (!isValidLocationName()) {
            LayoutInflater inflater = getLayoutInflater();
            // The custom toast layout is inflated against the activity's toast container and set
            // as the toast's view.
            View layout = inflater.inflate(R.layout.custom_toast,
                    findViewById(R.id.custom_toast_container));

            TextView text = layout.findViewById(R.id.text);
            text.setText(R.string.location_name_contains_invalid_characters);

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            return;
        }
        if (autoCompleteEditText.getText().length() < 3 && !controller.hasValidLocation()) {
            LayoutInflater inflater = getLayoutInflater();

            View layout = inflater.inflate(R.layout.custom_toast,
                    findViewById(R.id.custom_toast_container));
            TextView text = layout.findViewById(R.id.text);
            text.setText(R.string.please_enter_a_city);

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            return;
        }
        // When a location was loaded, saving also needs a valid location; otherwise a plain toast
        // is shown and nothing is saved.
        if (addressChanged) {
            if (controller.hasValidLocation()) {
                finishUpdate();
            } else {
                Toast.makeText(getApplicationContext(), "Please enter a valid location address", Toast.LENGTH_LONG).show();
            }
        } else
            finishUpdate();
    }

    
    /**
     * Progress stays visible until the controller calls back. On success the activity returns
     * RESULT_OK and closes; on failure an error is shown and the screen stays open so the user can
     * try again.
     */
    private void finishUpdate() {
        showProgress();
        controller.updateLocationForInput(new CompletionHandler() {
            @Override
            public void onSuccess() {
                hideProgress();
                setResult(RESULT_OK);
                finish();
            }
            
            @Override
            public void onFailure(Throwable err) {
                hideProgress();
                presentError("Error", "Could not save location. Please try again later.");
            }
        });
    }

    /**
     * Returns the first signing signature of this app, or null when none is found; the result
     * feeds the PlaceAPI builder.
     */
    @Nullable
    private String getAppSignatureForPlacesApi() {
        List<String> sigList = Util.getSignatureList(getApplicationContext().getPackageManager(), getApplicationContext().getPackageName());
        if (sigList != null && sigList.size() > 0) return sigList.get(0);
        return null;
    }

    /**
     * The location's own subscriptions are used only when it has a uuid and a non-empty list;
     * otherwise the master list from the subscription manager is used. For example, A(Storm),
     * B(Rain), C(Storm) yields categories [Storm, Rain] and preferences {Storm:[A,C], Rain:[B]}.
     * An existing adapter is refreshed, a new one is created only when a location exists, and with
     * no location and no adapter nothing is bound.
     */
    private void getCategoriesAndPreferences() {
        categories = new ArrayList<>();
        preferences = new HashMap<>();
        List<BSSubscription> master = BSAlertSubscriptionManager.getInstance().getSubscriptions();
        BSLocationModel loc = controller.getLocation();
        List<BSSubscription> subs = ((loc != null && loc.getUuid() != null && loc.getSubscriptions() != null && loc.getSubscriptions().size() > 0) ? loc.getSubscriptions() : master);
        for (BSSubscription subscription : subs) {
            if (!categories.contains(subscription.getCategory())) {
                categories.add(subscription.getCategory());
            }
            ArrayList<BSSubscription> preference = preferences.get(subscription.getCategory());
            if (preference == null) {
                preference = new ArrayList<BSSubscription>();
                preferences.put(subscription.getCategory(), preference);
            }
            preference.add(subscription);
        }
        if (loc != null && adapter == null) {
            setupListViewAdapter();
        } else if (adapter != null) {
            adapter.setCategories(categories);
            adapter.setAlertTypes(preferences);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Errors may arrive off the main thread, so the toast is posted to the main looper. Fetched
     * details go straight to the controller.
     */
    private void getPlaceDetails(String placeId) {
        placesApi.fetchPlaceDetails(placeId, new OnPlacesDetailsListener() {
            @Override
            public void onError(@NonNull String errorMessage) {
                new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show());
                Logger.iLog("AutoCompleteTextView", "An error occurred: " +
                    errorMessage, BSAddLocationPlaceActivity.this);
            }

            @Override
            public void onPlaceDetailsFetched(@NonNull PlaceDetails placeDetails) {
                controller.updateLocationForPlaceDetails(placeDetails);
            }
        });
    }

    public void hideKeyboard(View view){
        InputMethodManager imm =(InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * An empty name counts as valid. A non-empty name must match the whole pattern: ASCII letters
     * and digits, the listed punctuation, the listed Spanish accented letters and whitespace. For
     * example, "Casa Ñu" passes and "Home~" fails. Any exception from the pattern yields false.
     */
    private Boolean isValidLocationName(){
        String input = nameField.getText().toString();
        if(!input.isEmpty()) {
            try {
                return Pattern.compile("^[A-Za-z0-9_+-.,!@#$%^&*();/|<>\"'áéíóúñüÁÉÍÓÚÜÑ¡¿«»€\\s]+").matcher(input).matches();
            } catch (Exception ex) {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * The adapter is created only once. Its change listener writes the checked state straight into
     * the BSSubscription objects, which the delegate later reads through adapter.getAlertTypes.
     * The list view is rebound on every call.
     */
    private void setupListViewAdapter() {
        boolean newAdapter = (adapter == null);
        if (newAdapter) {
            adapter = new AlertPreferencesAdapter(this, categories, preferences, subscriptionsListView, false);
            adapter.setChangeListener((position, isChecked, subscription) -> {
                subscription.setSubscribed(isChecked);
            });
        }
        adapter.setListView(subscriptionsListView);
        subscriptionsListView.setAdapter(adapter);
    }

    /**
     * Detaching the listener first keeps setChecked from calling toggleAlertsForLocation. Alerts
     * show as off only for a location that is neither registered on the server nor new; otherwise
     * the adapter is dropped so getCategoriesAndPreferences builds a fresh one.
     */
    private void updateUI() {
        locationAlertsSwitch.setOnCheckedChangeListener(null);
        if (!controller.getLocation().isRegisteredOnServer() && !controller.isNewLocation()) {
            locationAlertsSwitch.setChecked(false);
            alertsSubsListView.setVisibility(View.GONE);
            preferences.clear();
            categories.clear();
            alertsEnabledTextView.setText(R.string.disabledAlerts);
        } else {
            locationAlertsSwitch.setChecked(true);
            adapter = null;
            getCategoriesAndPreferences();
            alertsSubsListView.setVisibility(View.VISIBLE);
            alertsEnabledTextView.setText(R.string.enableAlerts);
        }
        locationAlertsSwitch.setOnCheckedChangeListener(switchListener);
    }

    /**
     * Reads the "active" flag from preferences named after this class and defaults to true when it
     * was never written.
     */
    @Override
    public boolean isRunning() {

        SharedPreferences prefs = this.getSharedPreferences(getLocalClassName(), MODE_PRIVATE);
        return prefs.getBoolean("active", true);
    }



    /**
     * The controller decides whether leaving is allowed; the activity finishes only on success,
     * and on failure it stays open.
     */
    @Override
    public void onBackPressed() {
        controller.handleBack(this, new CompletionHandler() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFailure(Throwable err) {}
        });
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_location);
        // The Places client must exist before the autocomplete adapter below is built with it. A
        // random session token is created for each activity instance.
        placesApi = new PlaceAPI.Builder()
                .apiKey(BaronForecast.getInstance().getGooglePlacesAPIKey())
                .sessionToken(UUID.randomUUID().toString())
                .packageName(getApplicationContext().getPackageName())
                .signature(getAppSignatureForPlacesApi())
                .build(this);


        // viewCreated runs before the delegate is assigned.
        controller = new BSAddLocationPlaceController();
        controller.viewCreated(this);
        controller.delegate = new BSAddLocationPlaceController.BSAddLocationControllerPlaceDelegate() {
            @Override
            public Boolean getAlertsSwitchState() {
                return locationAlertsSwitch.isChecked();
            }

            @Override
            public String getNameFieldText() {
                return nameField.getText().toString();
            }

            @Override
            public HashMap<String, BSSubscription> getSubscriptions() {
                // Returns an empty map while no adapter exists, for example before any location
                // has loaded.
                return adapter == null ? new HashMap<>() : adapter.getAlertTypes();
            }

            @Override
            public void locationUpdateWithName(String name) {
                // Posted to the UI thread so the controller can call it from any thread.
                runOnUiThread(() -> nameField.setHint(name));
            }
        };

        LayoutInflater inflater = getLayoutInflater();
        // The header is inflated with no parent and added to the list, so the name field, the
        // switch and the search field scroll with the subscriptions and are looked up in the
        // header, not in the activity.
        View header = inflater.inflate(R.layout.activity_add_location_place_header, null);

        LinearLayout mainLayout = header.findViewById(R.id.add_location_header_layout);

        mainLayout.setOnClickListener(view -> {
            hideKeyboard(view);
            nameField.clearFocus();
        });
        subscriptionsListView = findViewById(R.id.subscription_listview);
        subscriptionsListView.addHeaderView(header);
        nameField = header.findViewById(R.id.location_name_field);
        nameField.setHintTextColor(FontColorManager.getInstance().nameYourLocationEditTextHintColor);
        nameField.setTextColor(ContextCompat.getColor(this, R.color.add_location_activity_header_location_name_text_color));
        nameField.setTypeface(FontColorManager.getInstance().nameYourLocationEditTextFont);
        alertsSubsListView = header.findViewById(R.id.alert_subscription_content);
        alertsEnabledTextView = header.findViewById(R.id.enable_alerts_text_view);
        locationAlertsSwitch = header.findViewById(R.id.enable_alerts_check_box);
        // The views change only when the controller accepts the toggle. Turning alerts on drops
        // the adapter so a fresh one is built from the current subscriptions.
        switchListener = (buttonView, isChecked) -> {
            if (controller.toggleAlertsForLocation(isChecked)) {
                // Hide the sub edit view and update the other view
                if (!isChecked) {
                    preferences.clear();
                    categories.clear();
                    alertsSubsListView.setVisibility(View.GONE);
                    alertsEnabledTextView.setText(R.string.disabledAlerts);
                } else {
                    adapter = null;
                    getCategoriesAndPreferences();
                    alertsSubsListView.setVisibility(View.VISIBLE);
                    alertsEnabledTextView.setText(R.string.enableAlerts);
                }
            }
        };

        RelativeLayout fromMap = findViewById(R.id.from_map_layout);

        autoCompleteEditText = header.findViewById(R.id.autoCompleteEditText);

        autoCompleteEditText.setAdapter(new PlacesAutoCompleteAdapter(this,placesApi, ContextCompat.getColor(this, R.color.add_location_activity_header_text_color)));
        autoCompleteEditText.setHint("City, Zip, or Address");
        autoCompleteEditText.setTextColor(ContextCompat.getColor(this, R.color.add_location_activity_header_text_color)); autoCompleteEditText.setHintTextColor(ContextCompat.getColor(this, R.color.add_location_activity_header_text_color));
        autoCompleteEditText.setDropDownBackgroundResource(R.color.add_location_activity_background_color);

        ImageView img = header.findViewById(R.id.ic_search);
        img.setColorFilter(ContextCompat.getColor(this, R.color.add_location_activity_header_text_color));
        nameField.setHint("Name Your Location");
        // Puts the suggestion's description into both the search field and the name field, then
        // fetches details by place id so the controller gets the full place.
        autoCompleteEditText.setOnItemClickListener((parent, view, position, id) -> {
            Place selectedPlace = (Place) parent.getItemAtPosition(position);
            autoCompleteEditText.setText(selectedPlace.getDescription());
            nameField.setText(selectedPlace.getDescription());
            getPlaceDetails(selectedPlace.getId());

            changeMenuItemDoneColor(ContextCompat.getColor(getApplicationContext(), R.color.menu_text_color));
        });

        // Any change to the name marks the location as edited and keeps focus in the field.
        nameWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                controller.toggleLocationEdited(true);
                nameField.requestFocus();
            }
        };

        autoCompleteEditTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied search field sets the Done tint back to menu_text_color_done.
                if (s.length() == 0){
                    changeMenuItemDoneColor(ContextCompat.getColor(
                            getApplicationContext(),
                            R.color.menu_text_color_done
                    ));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // The map opens only for a loaded location that is not the device location. The location
        // is handed over through the MapDataHandler singleton, and the flag is set before
        // startActivity so the following onStop sees it.
        fromMap.setOnClickListener(v -> {
            BSLocationModel location = controller.getLocation();
            if (location != null && !(location instanceof BSDeviceLocationModel)) {
                MapDataHandler.getInstance().initWithLocation(location);
                Intent intent = new Intent(BSAddLocationPlaceActivity.this, BSAddLocationMapboxActivity.class);
                isGoingToMapActivity = true;
                startActivity(intent);
            }
        });

        if (getResources().getBoolean(R.bool.portrait_only)) {
            nameField.setTextSize(14);
        }
        // The presence of the "location" extra decides between the edit title and the create
        // title.
        String location = (String) getIntent().getSerializableExtra("location");
        if (location != null) {
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(StringManager.getInstance().editLocationTopBarText);
        } else {
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(StringManager.getInstance().createLocationTopBarText);
        }

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_location_menu, menu);
        itemMenuDone = menu.findItem(R.id.done);
        changeMenuItemDoneColor(ContextCompat.getColor(getApplicationContext(), R.color.menu_text_color_done));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press is routed through onBackPressed so the controller decides; repeats
        // and other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.done) {


            doneButtonPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The watchers are removed here and added again at the end of onResume, after the views
        // are filled.
        nameField.removeTextChangedListener(nameWatcher);
        autoCompleteEditText.removeTextChangedListener(autoCompleteEditTextWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the map screen, so the controller
        // reloads the location each time.
        isGoingToMapActivity = false;
        String location = (String) getIntent().getSerializableExtra("location");
        controller.viewResumed(location);
        BSCoreLocationModel loc = controller.getLocation();
        if (loc != null) {
            // The nickname is used when it is non-null and either non-empty or there is no street
            // address; otherwise the street address is used. For example, nickname "" with street
            // "1 Main St" shows "1 Main St", and nickname "" with no street shows "".
            if (loc.getNickName() != null && (!loc.getNickName().isEmpty() || loc.getStreetAddress() == null || loc.getStreetAddress().isEmpty())) {
                nameField.setText(loc.getNickName());
            } else {
                nameField.setText(loc.getStreetAddress());
            }
            addressChanged = true;

            // This holds for every nickname except exactly "location 0", in which case the hint is
            // left unchanged.
            if (loc.getNickName() == null || loc.getNickName().isEmpty() || !loc.getNickName().equals("location 0"))
                if (loc.getActualName() != null) {
                    nameField.setHint(loc.getActualName());
                }

            // The device location can't be renamed or searched, so both fields are disabled.
            if (loc instanceof BSDeviceLocationModel) {
                if (autoCompleteEditText != null) {
                    autoCompleteEditText.setEnabled(false);
                }
                nameField.setEnabled(false);
            } else {
                if (loc.getActualName() != null && !loc.getActualName().isEmpty()) {
                    autoCompleteEditText.setText(loc.getActualName());
                }
            }


            // The adapter is bound first, then filled, then updateUI may rebuild it, depending on
            // the location's server registration.
            setupListViewAdapter();
            getCategoriesAndPreferences();
            updateUI();

        }

        // Text already in the search field, from a loaded location, makes the Done item look
        // active.
        if (autoCompleteEditText.length() > 0) {
            changeMenuItemDoneColor(ContextCompat.getColor(getApplicationContext(),R.color.menu_text_color));
        }

        nameField.addTextChangedListener(nameWatcher);
        autoCompleteEditText.addTextChangedListener(autoCompleteEditTextWatcher);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tells the controller whether this stop comes from opening the map screen.
        controller.viewStopped(isGoingToMapActivity);
    }

    @Override
    public void setRunning() {
        SharedPreferences.Editor editor = this.getSharedPreferences(getLocalClassName(), MODE_PRIVATE).edit();
        editor.putBoolean("active", true);
        // commit writes synchronously, so a following isRunning call sees the flag.
        editor.commit();
    }

    @Override
    public void stopRunning() {
        SharedPreferences.Editor editor = this.getSharedPreferences(getLocalClassName(), MODE_PRIVATE).edit();
        editor.putBoolean("active", false);
        editor.commit();
    }
}
