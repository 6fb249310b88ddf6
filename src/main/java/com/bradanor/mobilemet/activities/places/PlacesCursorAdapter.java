/*
 * Shows each saved place through SimpleCursorAdapter and wires the row's delete button to report
 * that row's position to a PlacesDeleteListener.
 */
package com.bradanor.mobilemet.activities.places;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;

import com.bradanor.mobilemet.R;

public class PlacesCursorAdapter extends SimpleCursorAdapter {
	private final PlacesDeleteListener delListener;

	public PlacesCursorAdapter(Context context, int layoutId, Cursor cursor, String[] from, int[] to, PlacesDeleteListener deleteListener) {
		super(context, layoutId, cursor, from, to);
		delListener = deleteListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		ImageButton delButton = v.findViewById(R.id.delete_button);

		// The listener is re-attached on every getView, so a recycled row view reports its current
		// position, not the one it was first built for.
		delButton.setOnClickListener(button -> delListener.onClick(button, position));

		return v;
	}
}
