/*
 * Shows a Twitter entry as an image tile that, on resume, lays itself out for the current
 * orientation and makes its whole root layout open the Twitter page. The click looks up the tile's
 * Twitter config when it happens and does nothing if no config matches.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;
import com.bradanor.mobilemet.modules.config.models.tiles.TileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.TwitterTileModel;

public class TabletTwitterImageView extends ImageTileView{

    RelativeLayout rootLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_image_tile;
    }

    @Override
    public void setTileModel(TileModel tile) {
        // Only delegates to the base class.
        super.setTileModel(tile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = super.onCreateView(inflater, container, savedInstanceState);

        rootLayout = view.findViewById(R.id.root_layout_image_tile);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The orientation layout runs before the type check, so tiles of other types are laid out
        // too.
        updateLayoutForOrientation(getContext().getResources().getConfiguration().orientation);

        if(!(tile instanceof TwitterTileModel))
            return;
        final TwitterTileModel model = (TwitterTileModel) tile;

        // The listener is replaced on each resume and needs rootLayout bound by onCreateView.
        rootLayout.setOnClickListener(view -> {
            final SybeMexApplication app = SybeMexApplication.getInstance();
            final TwitterConfigModel twitterConfig = app.config.twitterConfigMap.get(model.twitter.id);
            // No config for this Twitter id means the click is ignored.
            if (twitterConfig == null) {
                return;
            }
            final Bundle args = new Bundle();
            args.putString("title", model.title);
            args.putString("twitter", twitterConfig.id);
            ((Util.PageRequestHandler) getContext()).showTwitterPage(args, model.title);
        });

    }
}
