/*
 * Builds a media tile with play, stop and volume controls that forward to MediaPlayerService. The
 * page model from the app configuration supplies the stream URL and the notification title and
 * subtitle used when playback starts.
 */
package com.bradanor.mobilemet.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.config.models.pages.MediaPageModel;
import com.bradanor.mobilemet.services.MediaPlayerService;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;

public class MediaView extends Fragment
{
    protected static String TAG = "MediaView";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The page is looked up each time the view is created and is captured by the play listener
        // below.
        MediaPageModel page = (MediaPageModel) SybeMexConfig.getPage(this);

        View view = inflater.inflate(R.layout.tablet_media_tile, container, false);

        Button btnStop = view.findViewById(R.id.stop);

        btnStop.setOnClickListener(v -> MediaPlayerService.stop(getActivity()));

        Button btnPlay = view.findViewById(R.id.play);

        btnPlay.setOnClickListener(v -> MediaPlayerService.play(getActivity(), Uri.parse(page.media.url), page.media.notify_title, page.media.notify_subtitle));

        SeekBar volume = view.findViewById(R.id.volume);

        // With a range of 0 to 100, progress maps to a volume of 0.0 to 1.0. For example, 50 sends
        // 0.5.
        volume.setMax(100);

        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Fires for user drags and programmatic changes alike, since fromUser is not
                // checked.
                MediaPlayerService.volume(getActivity(), progress / 100.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {}
        });

        return view;
    }
}
