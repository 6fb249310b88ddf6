/*
 * Loads the alert list from ServerApi on every onResume into the alerts list, which backs the
 * anonymous BaseAdapter below; show() swaps the whole list in at once and asks the adapter to
 * redraw. The single message view serves as the loading, empty and failure text, visible only
 * while nothing is listed. Row taps go through locationFor to turn the alert's "location_id" into
 * a kept location before BSFavLocManager hears of it.
 */
package com.sybemex.forecastsdk.ui.baronalerts;

import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.ServerApi;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * The alerts inbox: the alerts the alerts server holds for the device's saved and device locations,
 * newest first, each with its location and times, reloaded whenever the screen comes back. Tapping
 * an alert tells {@link BSFavLocManager#alertTapped} its location.
 */
public class BSAlertsInboxFragment extends Fragment {
    private final List<JSONObject> alerts = new ArrayList<>();
    private TextView message;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return alerts.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return alerts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // A recycled row is reused as it is; a new one is inflated without attaching, because
            // the ListView adds the returned view itself.
            if (row == null) row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_alert_inbox, parent, false);
            JSONObject alert = alerts.get(position);
            // An alert without a "color" value gets a red strip.
            row.findViewById(R.id.alert_color).setBackgroundColor(Color.parseColor(alert.optString("color", "#FF0000")));
            ((TextView) row.findViewById(R.id.alert_event)).setText(alert.optString("event"));
            ((TextView) row.findViewById(R.id.alert_location)).setText(alert.optString("location_name"));
            ((TextView) row.findViewById(R.id.alert_times)).setText(parent.getContext().getString(R.string.alerts_inbox_times,
                    time(alert.optString("issued")), time(alert.optString("expires"))));
            return row;
        }

        // Turns an ISO-8601 instant string such as one ending in "Z" into the device's local date
        // and time with an abbreviated month name, in the device's time zone.
        private String time(String iso) {
            return DateUtils.formatDateTime(getContext(), Instant.parse(iso).toEpochMilli(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bs_alerts_inbox, container, false);
        message = view.findViewById(R.id.alerts_inbox_message);
        ListView list = view.findViewById(R.id.alerts_inbox_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> {
            // A null result means the alert names a location neither manager keeps, so the tap is
            // ignored.
            BSLocationModel location = locationFor(alerts.get(position).optString("location_id"));
            if (location != null) BSFavLocManager.getInstance().alertTapped(location);
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared so a server answer arriving after the view is gone finds null in show() and
        // touches nothing.
        message = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading text stays up until show() replaces it with the result.
        message.setText(R.string.alerts_inbox_loading);
        message.setVisibility(View.VISIBLE);
        ServerApi.getInstance().getAlerts(new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                // An answer without an "alerts" array counts as an empty inbox.
                JSONArray list = json.optJSONArray("alerts");
                show(list != null ? list : new JSONArray(), R.string.alerts_inbox_empty);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On failure the old list is cleared too, so stale alerts are never shown beside
                // the unavailable text.
                show(new JSONArray(), R.string.alerts_inbox_unavailable);
            }
        });
    }

    /** Lists the alerts, or shows the message when there are none. */
    private void show(JSONArray list, int emptyMessage) {
        if (message == null) return;
        alerts.clear();
        for (int i = 0; i < list.length(); i++) alerts.add(list.optJSONObject(i));
        adapter.notifyDataSetChanged();
        // The text is set either way but only stays visible when the list came out empty.
        message.setText(emptyMessage);
        message.setVisibility(alerts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The saved or device location with this uuid, or null. */
    private static BSLocationModel locationFor(String uuid) {
        BSLocationModel location = BSFavLocManager.getInstance().getLocationForId(uuid);
        BSDeviceLocationModel device = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
        // A saved location wins; the device location is used only when no saved one matched and
        // its uuid equals the alert's, so an id held by both resolves to the saved one.
        return location == null && device != null && uuid.equals(device.getUuid()) ? device : location;
    }
}
