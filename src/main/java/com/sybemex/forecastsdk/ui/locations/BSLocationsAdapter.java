/*
 * Feeds a ListView in which position 0 is a header row for the device's current location plus an
 * add-location button, and positions 1..n show the saved locations from locations.get(position -
 * 1). Tapping a row makes it the active location through BSActiveLocationManager and finishes the
 * activity. Tapping a row's arrow instead expands or collapses that row's default/edit/delete
 * buttons. The arrow's touch listener sets arrowTapped and then synthesizes an item click, and the
 * listener installed by setListView reads and clears that flag. setListView has to be called
 * before any arrow is tapped, because those listeners dereference listView, and its scroll
 * listener keeps firstVisIndex current so adapter positions can be turned into child indices.
 */
package com.sybemex.forecastsdk.ui.locations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.FontColorManager;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BaseLocationModel;
import com.sybemex.forecastsdk.ui.locations.addLocation.BSAddLocationPlaceActivity;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one row (selectedIndex) or the header (selectedDevice) is expanded at a time; expanding one
 * collapses the other.
 */
class BSLocationsAdapter extends BaseAdapter
{
  /**
   * Private copy of the caller's list; index i here is shown at list position i + 1 because of the
   * header.
   */
  private List<BSLocationModel> locations;

  /**
   * Holder of the most recently bound header; the row click listener uses it to collapse the
   * header's buttons, which is only needed once selectedDevice is true, i.e. after the header was
   * bound and clicked.
   */
  private HeaderViewHolder header;

  private final Activity activity;
  private final LayoutInflater inflater;
  /**
   * Assigned only by setListView; null until then.
   */
  private ListView listView;

  /**
   * May be null; every menu action checks it before calling.
   */
  private BSLocationsAdapterMenuListener menuListener;

  /**
   * In landscape the row equal to selectedRow gets a highlight background.
   */
  private boolean isInLandscapeView = false;
  /**
   * List position of the highlighted row; -1 means none and makes the header's add-location button
   * take the highlight colour instead.
   */
  private int selectedRow = -1;

  /**
   * True while the header's device buttons are expanded.
   */
  private boolean selectedDevice = false;

  /**
   * List position (header counted) of the expanded row, or -1 when no row is expanded; rows rebind
   * their expanded state from it in getView.
   */
  private int selectedIndex = -1;
  /**
   * First visible list position as reported by onScroll; subtracting it from a list position gives
   * the child index for getChildAt, e.g. position 6 with firstVisIndex 2 is child 4.
   */
  private int firstVisIndex = 0;

  // set when the expand arrow is touched, so the following item click
  // toggles the row's buttons instead of selecting the location
  private boolean arrowTapped = false;

  /**
   * Copies inlocations into a new ArrayList, so later changes to the caller's list are not shown
   * until setLocations is called.
   */
  public BSLocationsAdapter(final Activity inActivityRef,
                            List<BSLocationModel> inlocations,
                            boolean isInLandscapeView)
  {
    this.isInLandscapeView = isInLandscapeView;

    locations = new ArrayList<BSLocationModel>(inlocations);
    activity = inActivityRef;
    inflater = LayoutInflater.from(activity);
  }

  // includes the header row
  @Override
  public int getCount()
  {
    // Three saved locations give a count of 4: the header at 0 plus rows 1 to 3.
    return locations.size() + 1;
  }

  /**
   * Rows are looked up in locations by position, so no item objects are exposed.
   */
  @Override
  public Object getItem(int i)
  {
    return null;
  }

  /**
   * Every position reports id 0, so the ids passed to performItemClick carry no information and
   * the click listener ignores them.
   */
  @Override
  public long getItemId(int i)
  {
    return 0;
  }

  @Override
  public int getItemViewType(int position)
  {
    // Type 0 is the header layout, type 1 the location cell layout.
    if(position == 0) {
      return 0;
    } else {
      return 1;
    }
  }

  /**
   * Two view types keep the ListView from handing a header view to a row or the reverse, so the
   * getTag casts in getView always match.
   */
  @Override
  public int getViewTypeCount()
  {
    return 2;
  }

  public ListView getListView()
  {
    return listView;
  }

  /**
   * Returns the internal list itself, not a copy.
   */
  public List<BSLocationModel> getLocations()
  {
    return locations;
  }

  /**
   * Holders are created only when convertView is null, but listeners and per-row state are
   * reassigned on every call, so a recycled view always acts on the location currently at its
   * position.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    int type = getItemViewType(position);
    if (type == 1) // normal cells
    {
      ViewHolder holder;
      if (convertView == null)
      {
        convertView = inflater.inflate(R.layout.adapter_cell_location, parent, false);

        holder = new ViewHolder();
        holder.locationNameTextView = convertView.findViewById(R.id.location_nickname_text_view);
        holder.locationNameTextView.setTextColor(FontColorManager.getInstance().locationNameTextViewColor);
        holder.locationNameTextView.setTypeface(FontColorManager.getInstance().locationnameTextViewFont);
        
        holder.locationActualNameTextView = convertView.findViewById(R.id.location_actualname_text_view);
        holder.locationActualNameTextView.setTextColor(FontColorManager.getInstance().actualNameTextViewColor);
        holder.locationActualNameTextView.setTypeface(FontColorManager.getInstance().locationnameTextViewFont);
        
        holder.layout = convertView.findViewById(R.id.front);
        
        holder.arrowLayout = convertView.findViewById(R.id.buttonLayout);
        holder.toggleImageView = convertView.findViewById(R.id.arrow_image_view);
        
        holder.activeImageView = convertView.findViewById(R.id.active_loc_image);
        
        holder.buttonLayout = convertView.findViewById(R.id.frontButtons);
        
        holder.defaultbuttonLayout = convertView.findViewById(R.id.defaultButtonLayout);
        holder.editbuttonLayout = convertView.findViewById(R.id.editButtonLayout);
        holder.deletebuttonLayout = convertView.findViewById(R.id.deleteButtonLayout);
        
        holder.enableFavLocationCheckBox = convertView.findViewById(R.id.fav_loc_checkbox);
        // Kept unfocusable so the checkbox does not take focus from the list row and block its
        // item clicks.
        holder.enableFavLocationCheckBox.setFocusable(false);
        
        holder.alertsCheckboxLayout = convertView.findViewById(R.id.alerts_checkbox_layout);
        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder) convertView.getTag();
      }

      // Subtracting 1 skips the header: position 1 shows locations.get(0).
      final BSLocationModel location = locations.get(position - 1);
      
      holder.locationNameTextView.setText(location.getNickName());
      holder.locationActualNameTextView.setText(location.getActualName());
      
      final int positionFinal = position;
      final ViewHolder holderFinal = holder;

      boolean subscribed = location.isRegisteredOnServer();
      // Detaching the listener before setChecked stops the recycled view's old listener from
      // reporting a subscription change for a location the user never touched.
      holder.enableFavLocationCheckBox.setOnCheckedChangeListener(null);
      holder.enableFavLocationCheckBox.setChecked(subscribed);

      holder.locationNameTextView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), subscribed ? R.color.my_current_location_text_color : R.color.my_current_location_not_subscribed_text_color));

      // Restores the expanded look for the row recorded in selectedIndex, since a recycled view
      // may still show another row's expansion.
      if (selectedIndex == positionFinal)
      {
        holder.buttonLayout.setVisibility(View.VISIBLE);
        holder.toggleImageView.setImageResource(R.drawable.arrow_custom_down);
      }
      else
      {
        holder.buttonLayout.setVisibility(View.GONE);
        holder.toggleImageView.setImageResource(R.drawable.arrow_custom_up);
      }
      
      // Attached only after setChecked, so it fires for user changes alone, including the toggle
      // from the surrounding layout below.
      holder.enableFavLocationCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> {
        if(menuListener != null) {
          menuListener.changedFavLocationCheckbox(location.getUuid(), checked);
        }
      });
      
      // Lets the whole alerts area act as the checkbox; toggle() fires the change listener above.
      holder.alertsCheckboxLayout.setOnClickListener(view -> holderFinal.enableFavLocationCheckBox.toggle());
      
      // Consumes every touch (returns true) so the arrow never triggers the row's normal click; on
      // ACTION_UP it marks the click as an arrow tap and routes it through the ListView's item
      // click listener.
      holder.arrowLayout.setOnTouchListener((view, event) -> {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP)
        {
          arrowTapped = true;

          // Converts the list position to a child index, e.g. position 7 with firstVisIndex 4
          // gives child 3.
          int firstPosition = positionFinal - firstVisIndex;
          final View v = listView.getChildAt(firstPosition);

          final long id = listView.getItemIdAtPosition(positionFinal);
          // The item click listener sees arrowTapped true and toggles this row's buttons instead
          // of selecting the location.
          listView.performItemClick(v, positionFinal, id);
        }
        return true;
      });

      // The active-location marker is shown only on the row equal to the current active location,
      // tinted with the colour scheme string from BaronForecast.
      BaseLocationModel activeLocation = BSActiveLocationManager.getInstance().getActiveLocation();
      if( activeLocation != null &&
          activeLocation.equals(location) )
      {
        holder.activeImageView.setVisibility(View.VISIBLE);
        holder.activeImageView.setColorFilter(Color.parseColor(BaronForecast.getInstance().getFavoriteLocationImageColorScheme()));
      }
      else
      {
        holder.activeImageView.setVisibility(View.GONE);
      }
      
      // Every non-highlighted row is reset to white so recycled views don't keep an old highlight.
      if (isInLandscapeView && position == selectedRow)
      {

        holder.layout.setBackgroundColor(Color.parseColor("#ECFAFF"));
      }
      else
      {
        holder.layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
      }
      
      // Default, edit and delete pass the row's location uuid to the menu listener; the adapter
      // itself changes nothing.
      holder.defaultbuttonLayout.setOnClickListener(v -> {
        if (menuListener != null) {
          menuListener.defaultUsingID(location.getUuid());
        }
      });

      holder.editbuttonLayout.setOnClickListener(v -> {
        if ( menuListener != null)
        {
          menuListener.editUsingID(location.getUuid());
        }
      });
      
      holder.deletebuttonLayout.setOnClickListener(v -> {
        if ( menuListener != null)
        {
          menuListener.deleteUsingID(location.getUuid());
        }
      });
    } // end of position != 0
    else // header
    {
      // Everything below up to setTag runs once per header view: lookups, fonts, colours and the
      // click listeners that read device state at click time.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.adapter_cell_location_header, parent, false);

        // Reassigns the shared header field, so it always refers to the last header view created
        // or rebound.
        header = new HeaderViewHolder();
        header.enableCurrentLocationCheckBox = convertView.findViewById(R.id.current_loc_checkbox);
        header.alertsCheckboxLayout = convertView.findViewById(R.id.alerts_checkbox_layout);

        header.myCurrentLocationText = convertView.findViewById(R.id.my_current_location_text);
        header.myCurrentLocationText.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.my_current_location_text_color));
        header.myCurrentLocationText.setTypeface(FontColorManager.getInstance().myCurrentLocationTextViewFont);

        header.addLocationButton = convertView.findViewById(R.id.add_location_button);
        
        header.myActualLocationText = convertView.findViewById(R.id.location_actualname_text_view);
        header.myActualLocationText.setTextColor(FontColorManager.getInstance().actualNameTextViewColor);
        header.myActualLocationText.setTypeface(FontColorManager.getInstance().locationnameTextViewFont);

        header.locationsHeaderLocationServicesTextView = convertView.findViewById(R.id.location_header_location_services);
        header.locationsHeaderLocationServicesTextView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.locations_header_location_services_text_color));
        header.locationsHeaderLocationServicesTextView.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.locations_header_location_services_background_color));
        header.locationsHeaderLocationServicesTextView.setTypeface(FontColorManager.getInstance().locationsHeaderLocationServicesTextViewFont);

        header.currentLocationText = convertView.findViewById(R.id.current_location_text);
        header.currentLocationText.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.add_location_background_current_locations_text_color));
        header.currentLocationText.setTextColor(FontColorManager.getInstance().currentLocationTextViewColor);
        header.currentLocationText.setTypeface(FontColorManager.getInstance().currentLocationTextViewFont);

        header.customLocationsText = convertView.findViewById(R.id.custom_locations_text);
        header.customLocationsText.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.add_location_background_custom_locations_text_color));
        header.customLocationsText.setTextColor(FontColorManager.getInstance().customLocationsTextViewColor);
        header.customLocationsText.setTypeface(FontColorManager.getInstance().customLocationsTextViewFont);

        header.customLocationsInstructionsText = convertView.findViewById(R.id.custom_locations_instructions_text);
        header.customLocationsInstructionsText.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.custom_locations_instructions_text_color));
        header.customLocationsInstructionsText.setTypeface(FontColorManager.getInstance().customLocationsInstructionsTextViewFont);

        header.addLocationText = convertView.findViewById(R.id.add_location_text);
        header.addLocationText.setTextColor(FontColorManager.getInstance().addLocationTextViewColor);
        header.addLocationText.setTypeface(FontColorManager.getInstance().addLocationTextViewFont);

        header.buttonsLayout = convertView.findViewById(R.id.currentLocFrontButtons);
        header.defaultbuttonLayout = convertView.findViewById(R.id.defaultButtonLayout);
        header.editbuttonLayout = convertView.findViewById(R.id.editButtonLayout);
        header.gpsbuttonLayout = convertView.findViewById(R.id.gpsButtonLayout);
        header.deviceView = convertView.findViewById(R.id.device_view);

        header.currentLocArrow = convertView.findViewById(R.id.arrow_image_view);

        header.plusSymbol = convertView.findViewById(R.id.plus_symbol);
        header.plusSymbol.setColorFilter(FontColorManager.getInstance().addLocationTextViewColor);

        header.activeImageView = convertView.findViewById(R.id.active_loc_image);

        header.buttonsLayout.setVisibility(View.GONE);
        header.arrowLayout = convertView.findViewById(R.id.buttonLayout);
        
        header.gpsButtonTextView = convertView.findViewById(R.id.gps_button_text_view);
        header.gpsButtonImageView = convertView.findViewById(R.id.gps_button_image);

        // Same arrow scheme as the rows, but routed through deviceView's click listener rather
        // than the ListView.
        header.arrowLayout.setOnTouchListener((view, event) -> {
          int action = event.getAction();
          if(action == MotionEvent.ACTION_UP) {
            arrowTapped = true;
            header.deviceView.performClick();
          }
          return true;
        });

        // Handles both plain taps on the device row and arrow taps forwarded by the touch listener
        // above; arrowTapped tells them apart.
        header.deviceView.setOnClickListener(view -> {

          boolean withPersonalWeather = false;
          boolean withMappedLocationPlacemark = false;
          boolean onlyIfPositiveLocationServices = true;

          // Uses onlyIfPositiveLocationServices = true, unlike the header display and the buttons,
          // so a plain tap selects the device location only when that lookup returns one.
          final BaseLocationModel location = BSDeviceManager.getInstance().getDeviceLocation(withPersonalWeather, withMappedLocationPlacemark, onlyIfPositiveLocationServices);

          // Arrow path: collapse any expanded row first, then toggle the header's buttons.
          if( arrowTapped ) {

            if( selectedIndex >= 0 ) {
              // Collapses the expanded row by re-clicking it while arrowTapped is still true, so
              // the item click listener toggles it shut; selectedIndex is then forced to -1.
              View v = listView.getChildAt(selectedIndex - firstVisIndex);
              listView.performItemClick(v, selectedIndex, listView.getAdapter().getItemId(selectedIndex));
              selectedIndex = -1;
            }

            // Flips the expanded state and sets buttons and arrow image to match; arrowTapped is
            // then cleared so the next tap counts as a normal click.
            selectedDevice = !selectedDevice;
            if (!selectedDevice) {
              header.buttonsLayout.setVisibility(View.GONE);
              header.currentLocArrow.setImageResource(R.drawable.arrow_custom_up);
            } else {
              header.buttonsLayout.setVisibility(View.VISIBLE);
              header.currentLocArrow.setImageResource(R.drawable.arrow_custom_down);
            }

            // consume click
            arrowTapped = false;

          }
          else {

            // only do the click action(s) if the arrow wasnt specifically tapped
            if (location != null) {
              // Selecting the device location makes it active and closes the screen.
              BSActiveLocationManager.getInstance().setSelectedLocation(location.getUuid());
              activity.finish();
            }
          }
        });

        // Default and edit act on the device location's uuid, looked up without the
        // positive-location-services condition; nothing happens when no device location exists.
        header.defaultbuttonLayout.setOnClickListener(view -> {
          if ( menuListener != null) {
            boolean withPersonalWeather = false;
            boolean withMappedLocationPlacemark = false;
            boolean onlyIfPositiveLocationServices = false;

            final BaseLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(withPersonalWeather, withMappedLocationPlacemark, onlyIfPositiveLocationServices);
            if( deviceLocation != null ) {
              menuListener.defaultUsingID(deviceLocation.getUuid());
            }
          }
        });
        header.editbuttonLayout.setOnClickListener(view -> {
          if ( menuListener != null) {
            boolean withPersonalWeather = false;
            boolean withMappedLocationPlacemark = false;
            boolean onlyIfPositiveLocationServices = false;

            final BaseLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(withPersonalWeather, withMappedLocationPlacemark, onlyIfPositiveLocationServices);
            if( deviceLocation != null ) {
              menuListener.editUsingID(deviceLocation.getUuid());
            }
          }
        });
        // The GPS button only reaches the menu listener when location services are on; otherwise a
        // long toast is shown.
        header.gpsbuttonLayout.setOnClickListener(view -> {
          if ( menuListener != null) {
            if( !GPSManager.getInstance().isLocationServiceEnabled() ) {

              Toast.makeText(activity.getApplicationContext(), R.string.GPSWarningMessage, Toast.LENGTH_LONG).show();
            } else {

              boolean withPersonalWeather = false;
              boolean withMappedLocationPlacemark = false;
              boolean onlyIfPositiveLocationServices = false;

              final BaseLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(withPersonalWeather, withMappedLocationPlacemark, onlyIfPositiveLocationServices);
              if( deviceLocation != null ) {
                menuListener.gpsUsingID(deviceLocation.getUuid());
              }
            }
          }
        });

        convertView.setTag(header);
      } else {
        header = (HeaderViewHolder) convertView.getTag();
      }

      final boolean withPersonalWeather = false;
      final boolean withMappedLocationPlacemark = false;
      // The device location for the display state, looked up with all three flags false.
      BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(withPersonalWeather, withMappedLocationPlacemark, false);

      boolean deviceAlertsEnabled = false;
      // Alerts count as enabled only when a device location exists and is registered on the
      // server; this drives the checkbox and the text colour.
      if( (deviceLocation != null) && deviceLocation.isRegisteredOnServer()) {
        deviceAlertsEnabled = true;
      }

      if( deviceLocation != null ) {
        Logger.iLog("BSLocationsAdapter", "devicelocation not null", activity);
        if( deviceLocation.isRegisteredOnServer()) {
          Logger.iLog("BSLocationsAdapter", "devicelocation not null. isRegisteredOnServer == true", activity);
        } else {
          Logger.iLog("BSLocationsAdapter", "devicelocation not null. isRegisteredOnServer == false", activity);
        }
      } else {
        Logger.iLog("BSLocationsAdapter", "devicelocation null", activity);
      }

      BaseLocationModel activeLocation = BSActiveLocationManager.getInstance().getActiveLocation();
      // Equality check against the device location; when that is null and an active location
      // exists, the marker stays hidden as long as equals returns false for null.
      if( activeLocation != null &&
          activeLocation.equals(deviceLocation) )
      {
        header.activeImageView.setVisibility(View.VISIBLE);
        header.activeImageView.setColorFilter(Color.parseColor(BaronForecast.getInstance().getFavoriteLocationImageColorScheme()));
      }
      else
      {
        header.activeImageView.setVisibility(View.GONE);
      }
      
      // A user-enabled device location shows its name, with the GPS button reading hide. It falls
      // back to disabled text and a show label when hasGPS is false or the location is missing or
      // not user-enabled.
      if( (deviceLocation != null) && (deviceLocation.getUserEnabled()) ) {
        
        // A user-enabled location with no GPS still shows the disabled image and the show label.
        if( !GPSManager.getInstance().hasGPS() ) {
          header.myActualLocationText.setText(R.string.gps_servicesdisabled);
          header.gpsButtonImageView.setImageResource(R.drawable.gps_disabled_button);
          header.gpsButtonTextView.setText(R.string.show);
        } else {
          header.gpsButtonImageView.setImageResource(R.drawable.gps_enabled_button);
          header.gpsButtonTextView.setText(R.string.hide);
          
          if(deviceLocation.getActualName() != null) {
            header.myActualLocationText.setText(deviceLocation.getActualName());
          } else {
            header.myActualLocationText.setText("");
          }
        }
      } else {
        // With no device location, or one the user has not enabled, the name text says the current
        // location is hidden.
        header.gpsButtonImageView.setImageResource(R.drawable.gps_disabled_button);
        header.gpsButtonTextView.setText(R.string.show);
        header.myActualLocationText.setText(R.string.current_location_hidden);
      }

      // Same reason as for rows: detach before setChecked so binding the header doesn't report a
      // current-location change to the menu listener.
      header.enableCurrentLocationCheckBox.setOnCheckedChangeListener(null);

      Logger.iLog("BSLocationsAdapter", "enableCurrentLocationCheckBox setChecked: deviceAlertsEnabled " + deviceAlertsEnabled, activity);

      header.enableCurrentLocationCheckBox.setChecked(deviceAlertsEnabled);

      header.myCurrentLocationText.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), deviceAlertsEnabled ? R.color.my_current_location_text_color : R.color.my_current_location_not_subscribed_text_color));

      header.enableCurrentLocationCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> {
        if(menuListener != null) {
          menuListener.changedCurrentLocationCheckbox(checked);
        }
      });
      
      // Whole alerts area toggles the checkbox, which fires the listener attached just above.
      header.alertsCheckboxLayout.setOnClickListener(view -> header.enableCurrentLocationCheckBox.toggle());
      
      // The add button is highlighted exactly when no row is highlighted (selectedRow == -1).
      header.addLocationButton.setBackgroundColor(selectedRow == -1 ? ContextCompat.getColor(activity.getApplicationContext(), R.color.add_location_button_background_color) : Color.parseColor("#FFFFFF"));
      // Clears the row highlight and redraws before opening the add-location screen, whose result
      // arrives in the activity under kToAddedNewLocation.
      header.addLocationButton.setOnClickListener(v -> {
        selectedRow = -1;
        notifyDataSetChanged();
        Intent intent = new Intent(activity, BSAddLocationPlaceActivity.class);
        activity.startActivityForResult(intent, BSAddLocationPlaceActivity.kToAddedNewLocation);
      });
      
      // Hides the add button once BSFavLocManager reports 16 or more locations; below that it is
      // shown again on each bind.
      if( BSFavLocManager.getInstance().countLocations() >= 16 )
      {
        header.addLocationButton.setVisibility(View.GONE);
      }
      else
      {
        header.addLocationButton.setVisibility(View.VISIBLE);
      }
    }

    return convertView;
  }

  /**
   * Replaces the list with a copy; nothing is redrawn until notifyDataSetChanged is called.
   */
  public void setLocations(List<BSLocationModel> locs) {
    locations = new ArrayList<BSLocationModel>(locs);
  }

  /**
   * Takes a list position (header counted), or -1 for none; takes effect on the next getView.
   */
  public void setSelectedRow(int newSelectedRow) {
    selectedRow = newSelectedRow;
  }

  public void setMenuListener(final BSLocationsAdapterMenuListener inMenuListener) {
    menuListener = inMenuListener;
  }

  /**
   * Installs the item click and scroll listeners this adapter depends on; it replaces any
   * listeners the ListView already had.
   */
  public void setListView(final ListView inListView) {
    listView = inListView;
    // Works directly on the tapped child view and does not call notifyDataSetChanged, so the
    // expanded state survives recycling only through selectedIndex.
    listView.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long id) -> {

      if (view != null) {

        int type = getItemViewType(position);
        if (type == 1) {

          // Set by a row's arrow touch listener or, when collapsing a row, by the header arrow
          // path.
          if(arrowTapped) {

            LinearLayout buttonsLayout = view.findViewById(R.id.frontButtons);
            ImageView imageView = view.findViewById(R.id.arrow_image_view);
            if( buttonsLayout != null && imageView != null ) {

              // Toggles by the current visibility: a row already showing its buttons is collapsed,
              // otherwise expanded.
              boolean selected = (buttonsLayout.getVisibility() == View.VISIBLE);
              if (selected) {
                buttonsLayout.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.arrow_custom_up);
              } else {
                buttonsLayout.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.arrow_custom_down);
              }

              // Collapses the previously expanded row when a different one is tapped; if that row
              // is scrolled off screen, getChildAt returns null and only the getView rebind,
              // driven by the new selectedIndex, hides it.
              if( selectedIndex >= 0 ) {

                // selected prior location
                if (selectedIndex != position) {

                  // Same position-to-child conversion as in getView, e.g. selectedIndex 5 with
                  // firstVisIndex 3 is child 2.
                  int firstPosition = selectedIndex - firstVisIndex;
                  View prevView = listView.getChildAt(firstPosition);
                  if (prevView != null) {
                    LinearLayout prevButtonsLayout = prevView.findViewById(R.id.frontButtons);
                    ImageView prevImageView = prevView.findViewById(R.id.arrow_image_view);

                    if (prevButtonsLayout != null) {
                      prevButtonsLayout.setVisibility(View.GONE);
                    }

                    if (prevImageView != null) {
                      prevImageView.setImageResource(R.drawable.arrow_custom_up);
                    }
                  }
                }
              }

              // Touching a row's arrow collapses the header's device buttons so only one section
              // stays open.
              if(selectedDevice) {
                selectedDevice = false;
                header.buttonsLayout.setVisibility(View.GONE);
                header.currentLocArrow.setImageResource(R.drawable.arrow_custom_up);
              }

              // Tapping the expanded row clears the selection (-1); expanding a row records its
              // list position.
              selectedIndex = selected ? -1 : position;
            }

            // consume click
            arrowTapped = false;
          }
          else {

            // only process click if the up/down arrow wasnt explictly tapped
            if( !arrowTapped ) {

              BaseLocationModel location;
              if (position == 0) {

                boolean withPersonalWeather = false;
                boolean withMappedLocationPlacemark = false;
                boolean onlyIfPositiveLocationServices = true;
                location = BSDeviceManager.getInstance().getDeviceLocation(withPersonalWeather, withMappedLocationPlacemark, onlyIfPositiveLocationServices);
                if (location != null) {
                  BSActiveLocationManager.getInstance().setSelectedLocation(location.getUuid());
                  activity.finish();
                }
              } else {
                // Plain tap on a row: its location becomes the active location and the screen
                // closes.
                location = locations.get(position - 1);
                BSActiveLocationManager.getInstance().setSelectedLocation(location.getUuid());
                activity.finish();
              }

            }
          }

        }
      }
    });

    // Only onScroll matters here; it keeps firstVisIndex in step for every getChildAt conversion
    // above.
    listView.setOnScrollListener( new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView absListView, int i) {

      }

      @Override
      public void onScroll(AbsListView absListView, int first, int visibleCount, int totalCount) {
        firstVisIndex = first;
      }
    });
  }

  /**
   * View lookups for a location row, created once per inflated view and stored as its tag.
   */
  private static class ViewHolder
  {
    TextView locationNameTextView;
    TextView locationActualNameTextView;

    LinearLayout layout;
    LinearLayout arrowLayout;
    LinearLayout buttonLayout;
    LinearLayout defaultbuttonLayout;
    LinearLayout editbuttonLayout;
    LinearLayout deletebuttonLayout;
    
    CheckBox enableFavLocationCheckBox;
    
    ImageView toggleImageView;
    ImageView activeImageView;

    RelativeLayout alertsCheckboxLayout;
  }
  
  /**
   * View lookups for the header row; unlike ViewHolder, the adapter keeps the latest instance in
   * the header field.
   */
  private static class HeaderViewHolder {
    LinearLayout deviceView;
    LinearLayout addLocationButton;
    
    TextView myActualLocationText;
    TextView customLocationsText;
    TextView currentLocationText;
    TextView myCurrentLocationText;
    TextView customLocationsInstructionsText;
    TextView addLocationText;
    
    TextView gpsButtonTextView;
    ImageView gpsButtonImageView;
    TextView locationsHeaderLocationServicesTextView;

    LinearLayout buttonsLayout;
    LinearLayout arrowLayout;
    LinearLayout defaultbuttonLayout;
    LinearLayout editbuttonLayout;
    LinearLayout gpsbuttonLayout;
    ImageView currentLocArrow;


    RelativeLayout alertsCheckboxLayout;

    CheckBox enableCurrentLocationCheckBox;
    
    ImageView plusSymbol;
    ImageView activeImageView;
  }
}
