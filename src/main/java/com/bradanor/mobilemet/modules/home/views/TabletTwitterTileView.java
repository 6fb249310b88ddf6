/*
 * Shows a Twitter entry as a tile with the tweet text as its caption, and opens the Twitter page
 * when tapped. A tap goes through tileWasTapped to launch, which resolves the Twitter config, logs
 * an analytics event and asks the hosting context to show the page. onResume refreshes the caption
 * and the orientation layout.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;
import com.bradanor.mobilemet.modules.config.models.tiles.TwitterTileModel;

public class TabletTwitterTileView extends ImageTileView {

    protected static String TAG = "TabletTwitterTile";

    TextView captionView;

    /**
     * Returns silently for a non-Twitter tile, a missing config or a missing context, so the
     * analytics event is logged only when the page is actually requested.
     */
    protected void launch() {
        if (!(tile instanceof TwitterTileModel))
            return;
        final TwitterTileModel model = (TwitterTileModel) tile;

        final SybeMexApplication app = SybeMexApplication.getInstance();
        final TwitterConfigModel twitterConfig = app.config.twitterConfigMap.get(model.twitter.id);
        if (twitterConfig == null || getContext() == null) {
            return;
        }
        final Bundle args = new Bundle();
        args.putString("title", model.title);
        args.putString("twitter", twitterConfig.id);

        // The hosting context must implement Util.PageRequestHandler, or this cast throws
        // ClassCastException.
        final Util.PageRequestHandler origin = (Util.PageRequestHandler) getContext();
        AnalyticsManager.getInstance().logEvent("Twitter_Tile_Clicked", null);

        origin.showTwitterPage(args, model.title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_twitter_tile;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = super.onCreateView(inflater, container, savedInstanceState);

        captionView = view.findViewById(R.id.txtCaption);

        // The overlay image is hidden when the layout has one.
        ImageView img = view.findViewById(R.id.transparent_image_view);
        if(img != null){
            img.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The caption is set from model.text on every resume, so it follows the current model.
        if(tile instanceof TwitterTileModel) {
            final TwitterTileModel model = (TwitterTileModel) tile;

            if (captionView != null) {
                captionView.setText(model.text);
            }
        }
        // The orientation layout runs for every tile type, but only while a context is present.
        if(getContext() != null) {
            updateLayoutForOrientation(getContext().getResources().getConfiguration().orientation);
        }
    }

}
