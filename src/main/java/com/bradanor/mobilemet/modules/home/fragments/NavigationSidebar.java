/*
 * Shows the navigation entries as a list and forwards the position of each tapped row to a
 * listener. One adapter object supplies both the rows and that listener, so the entries shown and
 * the handling of their taps come from the same place.
 */
package com.bradanor.mobilemet.modules.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.home.interfaces.NavigationListener;
import com.bradanor.mobilemet.modules.home.models.NavItemAdapter;

public class NavigationSidebar extends ListFragment {
    private NavigationListener listener = null;

    public NavigationSidebar() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nav_list, container, false);
    }

    @Override
    public void onListItemClick(@NonNull ListView listView, @NonNull View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Taps made before setNavItemAdapter has run reach no one and are ignored.
        if (listener != null)
            listener.onPageSelected(position);
    }

    /**
     * A later call swaps the rows and the tap handler together.
     */
    public void setNavItemAdapter(NavItemAdapter<?> adapter) {
        this.setListAdapter(adapter);
        listener = adapter;
    }
}
