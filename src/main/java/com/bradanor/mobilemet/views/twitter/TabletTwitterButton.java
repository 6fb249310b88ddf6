/*
 * A tile whose view acts as a single button. A click looks up the Twitter config named by the
 * "twitter" argument and shows it in a TabletTwitterView dialog, passing the tile's title and the
 * config's id. Looking the config up at click time means an unknown key makes the click do
 * nothing. openTwitterProfile opens a profile in an external app or the browser.
 */
package com.bradanor.mobilemet.views.twitter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;

public class TabletTwitterButton extends Fragment {

    protected static String TAG = "TabletTwitterTile";
    /**
     * Subclasses can replace this before onCreateView inflates it.
     */
    protected int layout = R.layout.tablet_twitter_button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(layout, container, false);

        //button opens the configured Twitter feed in a dialog
        v.setOnClickListener(button -> {

            TwitterConfigModel twitterConfig = SybeMexApplication.getInstance().config.twitterConfigMap.get(getArguments().getString("twitter"));
            if (twitterConfig != null) {
                TabletTwitterView twitter = new TabletTwitterView();
                Bundle args = new Bundle();
                args.putString("title", getArguments().getString("title"));
                args.putString("twitter", twitterConfig.id);
                twitter.setArguments(args);
                // The dialog is hosted by this fragment's child manager.
                twitter.show(getChildFragmentManager(), "www");
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void openTwitterProfile(String twitterName) {
        try {
            // open in the Twitter app, fall back to the browser
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + twitterName)));
        } catch (Exception e) {
            // Reached on any exception from the first launch, such as when nothing handles the
            // twitter: scheme.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + twitterName)));
        }
    }
}
