/*
 * Adapts an array of navigation tabs into rows of the side menu, and turns menu selections, tab
 * requests and popup requests into calls on a delegate. getView fills one reusable nav_row per
 * item with the tab's menu title. onPageSelected and onTabRequested both forward the chosen
 * position and item to the delegate's showPage and record it in currentIndex. That field is the
 * only state the two share. The delegate is optional: every path checks it for null, so with none
 * set only currentIndex changes.
 */
package com.bradanor.mobilemet.modules.home.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.home.interfaces.NavTab;
import com.bradanor.mobilemet.modules.home.interfaces.NavigationListener;

public class NavItemAdapter<U extends NavTab> extends ArrayAdapter<U> implements NavigationListener, TabController.OnTabRequestHandler {
    /**
     * Receives page, menu and dialog callbacks, and may stay null.
     */
    public NavItemAdapterDelegate delegate;

    /**
     * Position of the last shown page; it starts at 0 before any selection or request.
     */
    private int currentIndex;

    public NavItemAdapter(Context context, U[] pages) {
        super(context, 0, pages);
    }

    public interface NavItemAdapterDelegate {
        void showPage(int index, NavTab page);

        void hideMenu();

        void showAlertDataFailedDialog();

        void showUploadFailedDialog();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Reuses recycled rows: the holder is stored as the view's tag on first inflation, so later
     * calls skip findViewById.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       ItemHolder holder;

        if(convertView==null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.nav_row, parent, false);

            holder = new ItemHolder();
            holder.titleView = convertView.findViewById(R.id.row_title);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        NavTab page = getItem(position);

        holder.titleView.setText(page.getMenuTitle());

        return convertView;
    }

    /**
     * The index must be a valid position, since getItem is called with it before any check.
     */
    @Override
    public void onPageSelected(int i) {
        // The page is shown and then the menu is hidden, so a tap in the menu also closes it.
        if (delegate!= null) {
            delegate.showPage(i, getItem(i));
            delegate.hideMenu();
        }

        currentIndex = i;
    }

    /**
     * Searches in list order and takes the first item whose type matches, so with duplicate types
     * the later ones are never reached. Unlike onPageSelected, this does not hide the menu. If no
     * item matches, nothing happens and currentIndex keeps its old value.
     */
    @Override
    public void onTabRequested(TabController.TabType tab) {
        for(int i=0;i<getCount();i++) {
            NavTab item = getItem(i);
            if (item.getType() == tab) {
                if (delegate != null) delegate.showPage(i, item);
                currentIndex = i;
                return;
            }
        }
    }

    /**
     * Maps a string resource id to a delegate dialog; any other id is ignored.
     */
    @Override
    public void onPopupMessageRequested(int messageId) {
        switch (messageId) {
            default:
                break;
            case R.string.uploadFailed:
                if(delegate != null) {
                    delegate.showUploadFailedDialog();
                }
                break;
            case R.string.alertDataFailed:
                if(delegate != null) {
                    delegate.showAlertDataFailedDialog();
                }
                break;
        }
    }

    private static class ItemHolder {
        public TextView titleView;
    }
}
