package com.bradanor.mobilemet.modules.home.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.config.models.tiles.TileModel;

/**
 * A tile of the home page: shows its layout with the tile's label in the title view (R.id.tile_title),
 * and passes taps on it to {@link #tileWasTapped()} when the tile allows taps.
 */
public abstract class BaseTileView extends Fragment {
    protected TileModel tile;
    protected TextView titleView;

    protected abstract int getLayoutId();

    protected abstract void tileWasTapped();

    protected abstract boolean allowsTap();

    public void setTileModel(TileModel tile) {
        this.tile = tile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        titleView = view.findViewById(R.id.tile_title);
        if (titleView != null && tile != null) {
            titleView.setText(tile.getLabel());
        }
        if (allowsTap()) {
            view.setOnClickListener(v -> tileWasTapped());
        }
        return view;
    }
}
