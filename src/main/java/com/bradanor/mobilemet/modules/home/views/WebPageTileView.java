/*
 * Looks up the configured page of its page type, writes that page's host name into the caption,
 * and on a tap asks the tab controller for a tab of the same type. Subclasses override only
 * getPageType, which both steps read, so the caption and the tab opened always belong to the same
 * page type.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.pages.PageModel;
import com.bradanor.mobilemet.modules.config.models.pages.WebPageModel;

/** The web page tile: shows the site of the app's web page; a tap opens that page. */
public class WebPageTileView extends BaseTileView {

    /** The type of page the tile opens. */
    protected TabController.TabType getPageType() {
        return TabController.TabType.Webpage;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_link_tile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        SybeMexApplication app = SybeMexApplication.getInstance();
        // With no configuration loaded there is no page, and the caption keeps the text from the
        // layout.
        PageModel page = app.config == null ? null : app.config.getPageByType(getPageType());
        TextView captionView = view.findViewById(R.id.tile_caption);
        if (page instanceof WebPageModel && ((WebPageModel) page).www != null) {
            // Only the host part is shown, without scheme or path; a URL without a host gives null
            // and an empty caption.
            captionView.setText(Uri.parse(((WebPageModel) page).www.url).getHost());
        }
        return view;
    }

    @Override
    protected void tileWasTapped() {
        // A tap before the tab controller exists is ignored.
        TabController tabController = SybeMexApplication.getInstance().tabController;
        if (tabController != null) {
            tabController.requestTab(getPageType());
        }
    }

    @Override
    protected boolean allowsTap() {
        return true;
    }
}
