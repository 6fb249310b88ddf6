/*
 * Switches the app to the UGC tab through the application's TabController when tapped, and logs a
 * click event. On resume it lays itself out for the current orientation and sets its title to the
 * share string. The layout's overlay image is hidden when the view is created.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;

public class UGCTileView extends ImageTileView {

    protected void launch() {
        TabController tabController = SybeMexApplication.getInstance().tabController;
        // With no tab controller, a tap does nothing and no event is logged.
        if (tabController != null) {
            tabController.requestTab(TabController.TabType.STD_UGC);
            AnalyticsManager.getInstance().logEvent("UGC_Tile_Clicked", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = super.onCreateView(inflater, container, savedInstanceState);

        ImageView img = view.findViewById(R.id.transparent_image_view);
        if(img != null){
            img.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getContext() != null) {
            updateLayoutForOrientation(getContext().getResources().getConfiguration().orientation);
        }

        // titleView comes from the base class, and this replaces whatever text it held with the
        // share string on each resume.
        if(titleView != null){
            titleView.setText(R.string.share);
        }
    }

    @Override
    protected void tileWasTapped() {
        launch();
    }

    @Override
    protected boolean allowsTap() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_ugc_tile;
    }
}
