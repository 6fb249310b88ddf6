/*
 * Flattens categories and their alert types into one row list, each heading followed by its types,
 * and draws both kinds from a single cell layout by switching which views are visible. The row
 * list is rebuilt at construction, at each setter and at notifyDataSetChanged, so callers change
 * the data and then notify. Check changes reach the ChangeListener with the row's subscription; in
 * read-only mode the boxes are disabled, and tapping a row does nothing.
 */
package com.sybemex.forecastsdk.ui.locations.addLocation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.models.BSSubscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The alert types a location can subscribe to, listed under their categories, each with a check
 * box. Rows are taken from the categories and types at construction, at each setter and at
 * notifyDataSetChanged; either may be null (no rows).
 */
class AlertPreferencesAdapter extends BaseAdapter {

    /** Called when a type's check box changes; position is the row's. */
    interface ChangeListener {
        void onChanged(int position, boolean isChecked, BSSubscription subscription);
    }

    private final LayoutInflater inflater;
    /**
     * Disables every check box, which also stops row taps from toggling.
     */
    private final boolean readOnly;
    private ArrayList<String> categories;
    private HashMap<String, ArrayList<BSSubscription>> alertTypes;
    private ListView listView;
    private ChangeListener changeListener;
    /** A String row is a category heading, a BSSubscription row an alert type. */
    private final List<Object> rows = new ArrayList<>();

    AlertPreferencesAdapter(Activity activity, ArrayList<String> categories, HashMap<String, ArrayList<BSSubscription>> alertTypes,
                            ListView listView, boolean readOnly) {
        this.inflater = LayoutInflater.from(activity);
        this.categories = categories;
        this.alertTypes = alertTypes;
        this.readOnly = readOnly;
        setListView(listView);
        buildRows();
    }

    void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    /** Tapping an alert type's row toggles it. */
    void setListView(ListView listView) {
        this.listView = listView;
        if (listView == null) return;
        listView.setOnItemClickListener((parent, view, position, id) -> {
            CheckBox box = view == null ? null : view.findViewById(R.id.alert_checkbox);
            // Toggling fires the box's own change listener, so taps and direct checks both reach
            // changeListener; heading rows have the box GONE, so tapping them does nothing.
            if (box != null && box.getVisibility() == View.VISIBLE && box.isEnabled()) box.toggle();
        });
    }

    void setCategories(ArrayList<String> categories) {
        this.categories = categories;
        buildRows();
    }

    void setAlertTypes(HashMap<String, ArrayList<BSSubscription>> alertTypes) {
        this.alertTypes = alertTypes;
        buildRows();
    }

    /** Every listed alert type by its code. */
    HashMap<String, BSSubscription> getAlertTypes() {
        // When two types share a code, the later row wins.
        HashMap<String, BSSubscription> byCode = new HashMap<>();
        for (Object row : rows) {
            if (row instanceof BSSubscription) byCode.put(((BSSubscription) row).getCode(), (BSSubscription) row);
        }
        return byCode;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows are rebuilt before notifying so getCount matches the new data.
        buildRows();
        super.notifyDataSetChanged();
    }

    private void buildRows() {
        rows.clear();
        if (categories == null || alertTypes == null) return;
        for (String category : categories) {
            List<BSSubscription> types = alertTypes.get(category);
            // A category without types gets no heading; order follows categories, and a key in
            // alertTypes missing from categories is never shown.
            if (types == null || types.isEmpty()) continue;
            rows.add(category);
            rows.addAll(types);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Heading rows are not clickable.
        return rows.get(position) instanceof BSSubscription;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_cell_alert_preference, parent, false);
        }
        TextView categoryText = convertView.findViewById(R.id.alert_category_text);
        TextView nameText = convertView.findViewById(R.id.alert_name_text);
        CheckBox box = convertView.findViewById(R.id.alert_checkbox);
        Object row = rows.get(position);
        boolean heading = row instanceof String;
        categoryText.setVisibility(heading ? View.VISIBLE : View.GONE);
        nameText.setVisibility(heading ? View.GONE : View.VISIBLE);
        box.setVisibility(heading ? View.GONE : View.VISIBLE);
        // Cleared before setChecked, or setting a recycled cell's box would fire the previous
        // row's listener with that row's subscription.
        box.setOnCheckedChangeListener(null);
        if (heading) {
            categoryText.setText((String) row);
            return convertView;
        }
        final BSSubscription subscription = (BSSubscription) row;
        nameText.setText(subscription.getName());
        // The box shows isSubscribed at each bind and the adapter never writes it back, so a
        // change stays visible after scrolling only if the listener updates the subscription.
        box.setChecked(subscription.isSubscribed());
        box.setEnabled(!readOnly);
        // Not focusable, so the ListView row still receives the item click.
        box.setFocusable(false);
        box.setOnCheckedChangeListener((button, checked) -> {
            // position is the row's at bind time; rebuilding rows without redrawing can make it
            // stale.
            if (changeListener != null) changeListener.onChanged(position, checked, subscription);
        });
        return convertView;
    }
}
