/*
 * Stand-in for the Places autocomplete library's drop-down adapter (in.madapps.placesautocomplete):
 * as the user types, its filter asks PlaceAPI for matching places (on the filter's worker thread)
 * and shows their descriptions in the given text colour.
 */
package in.madapps.placesautocomplete.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import in.madapps.placesautocomplete.PlaceAPI;
import in.madapps.placesautocomplete.model.Place;

import java.util.List;

/**
 * Each filtering pass runs the blocking PlaceAPI search on the filter's worker thread. A null
 * constraint or a failed search, which is only logged, leaves the results empty, so publishResults
 * clears the drop-down and shows nothing.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<Place> implements Filterable {
    private final int textColor;
    private final Filter filter;

    public PlacesAutoCompleteAdapter(Context context, PlaceAPI placesApi, int textColor) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        this.textColor = textColor;
        filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint == null) return results;
                try {
                    List<Place> places = placesApi.autocomplete(constraint.toString());
                    results.values = places;
                    results.count = places.size();
                } catch (Exception e) {
                    Log.w("PlacesAutoComplete", "search failed: " + e.getMessage());
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                setNotifyOnChange(false);
                clear();
                if (results.values != null) addAll((List<Place>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(textColor);
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return filter;
    }
}
