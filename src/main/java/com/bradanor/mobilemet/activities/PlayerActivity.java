/*
 * Plays a stream full screen: the "url" extra (or the intent's data) of the "mimetype" extra's type
 * (video/*, HLS m3u8, flv), through a VideoView with playback controls. Over the video sits the ad
 * view group that PlayerAdViewProvider hands to media3's AdViewProvider; it shows the app's banner.
 */
package com.bradanor.mobilemet.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.fragments.AdViewFragment;
import com.sybemex.forecastsdk.utils.Logger;

public class PlayerActivity extends FragmentActivity {
    private VideoView videoView;
    private ViewGroup adViewGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);
        videoView = findViewById(R.id.playerVideo);
        adViewGroup = findViewById(R.id.playerAdGroup);

        String url = getIntent().getStringExtra("url");
        Uri stream = url != null ? Uri.parse(url) : getIntent().getData();
        String mimetype = getIntent().getStringExtra("mimetype");
        Logger.dLog("PlayerActivity", String.format("play %s (%s)", stream, mimetype != null ? mimetype : getIntent().getType()), this);

        if (savedInstanceState == null) {
            String[] units = getResources().getStringArray(R.array.adUnits);
            getSupportFragmentManager().beginTransaction()
                    .add(new PlayerAdViewProvider(this).getAdViewGroup().getId(), AdViewFragment.newInstance(units[0], true))
                    .commit();
        }

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        if (stream != null) {
            videoView.setVideoURI(stream);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }

    /** The view group over the video that ads are shown in. */
    public ViewGroup getAdViewGroup() {
        return adViewGroup;
    }
}
