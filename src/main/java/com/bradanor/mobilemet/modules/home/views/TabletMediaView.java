/*
 * Gives a tile play, stop and volume controls that drive MediaPlayerService, while the tile itself
 * takes no taps. The controls are bound in onCreateView, and onResume attaches their listeners
 * again each time. Each listener is set only when its control was found, so a layout that lacks
 * one still works.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.pages.MediaPageModel;
import com.bradanor.mobilemet.services.MediaPlayerService;

public class TabletMediaView extends BaseTileView{

    protected static String TAG = "TabletMediaTile";

    Button stopButton;
    Button playButton;
    SeekBar volumeSeekBar;

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_media_tile;
    }

    @Override
    protected void tileWasTapped() {
    }

    @Override
    protected boolean allowsTap() { return false; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = super.onCreateView(inflater, container, savedInstanceState);

        stopButton = view.findViewById(R.id.stop);
        playButton = view.findViewById(R.id.play);
        volumeSeekBar = view.findViewById(R.id.volume);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getContext() == null) {
            return;
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(view -> MediaPlayerService.stop(getContext()));
        }
        if (playButton != null) {
            playButton.setOnClickListener(view -> {
                // The media is looked up from the configured MobileMedia page at each press, and
                // the cast assumes that page is a MediaPageModel.
                MediaPageModel.Media media = ((MediaPageModel) SybeMexApplication.getInstance().config.getPageByType(TabController.TabType.MobileMedia)).media;
                MediaPlayerService.play(getContext(), Uri.parse(media.url), media.notify_title, media.notify_subtitle);
            });
        }

        if (volumeSeekBar != null) {
            // A maximum of 100 maps progress onto a 0.0 to 1.0 volume; progress 35 sends 0.35f.
            volumeSeekBar.setMax(100);
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                    // The float cast comes before the division, since integer division would send
                    // 0 for every value below 100; fromUser is not checked, so changes made in
                    // code also set the volume.
                    MediaPlayerService.volume(getContext(), (float)value/100);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

    }

}
