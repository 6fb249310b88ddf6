/*
 * Told by PlacesCursorAdapter which row's delete button was pressed.
 */
package com.bradanor.mobilemet.activities.places;

import android.view.View;

public interface PlacesDeleteListener {
    void onClick(View v, int position);
}
