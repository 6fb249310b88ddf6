package com.bradanor.mobilemet.modules.home.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;

/** A row of the home page holding one tile across its width; an ad row is as high as its ad. */
public class FullRowView extends Fragment {
    private BaseTileView inner;
    private HomeTile model;

    /** The tile of the row, added when the row's view is made (the row may be committed already). */
    public void setInnerFragment(BaseTileView inner, HomeTile model) {
        this.inner = inner;
        this.model = model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_full_row, container, false);
        if (model != null && model.getType() == HomeTile.Type.STD_ADS) {
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (inner != null && getChildFragmentManager().findFragmentById(R.id.row_tile) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.row_tile, inner).commit();
        }
    }
}
