package com.bradanor.mobilemet.modules.home.views;

import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import com.bradanor.mobilemet.R;

/** A tile of an image and a text (R.id.tile_content): side by side in landscape, one above the other in portrait. */
public abstract class ImageTileView extends BaseTileView {

    protected void updateLayoutForOrientation(int orientation) {
        View view = getView();
        LinearLayout content = view == null ? null : view.findViewById(R.id.tile_content);
        if (content != null) {
            content.setOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        }
    }

    @Override
    protected void tileWasTapped() {
    }

    @Override
    protected boolean allowsTap() {
        return false;
    }
}
