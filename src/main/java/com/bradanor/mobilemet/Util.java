package com.bradanor.mobilemet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.fragments.AdViewFragment;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;

import java.io.File;
import java.util.Random;
import java.util.Set;

public class Util {
    /** Where SybeMexConfig.initializeSecondarySplashZipFile puts the secondary splash images (under the files dir). */
    public static final String SPLASH_SCREENS_DIR = "splash_screens";

    /** One of the secondary splash images, chosen at random; null when there is none. */
    public static Bitmap load_random_splash_screen() {
        File[] images = new File(SybeMexApplication.getInstance().getFilesDir(), SPLASH_SCREENS_DIR).listFiles(File::isFile);
        if (images == null || images.length == 0) {
            return null;
        }
        return BitmapFactory.decodeFile(images[new Random().nextInt(images.length)].getPath());
    }

    public static void setupAd(Fragment fragment, View root) {
        setupAd(fragment, root, 0);
    }

    /**
     * Shows a banner of ad unit {@code unitIndex} (R.array.adUnits) in the ad container of the fragment's
     * view {@code root} (R.id.adContainer); a view without one gets no ad.
     */
    public static void setupAd(Fragment fragment, View root, int unitIndex) {
        if (root == null || root.findViewById(R.id.adContainer) == null) {
            return;
        }
        String[] units = fragment.getResources().getStringArray(R.array.adUnits);
        fragment.getChildFragmentManager().beginTransaction()
                .replace(R.id.adContainer, AdViewFragment.newInstance(units[unitIndex % units.length], false))
                .commit();
    }

    public static String[] convertSetToStringArray(Set<String> set) {
        return set.toArray(new String[0]);
    }

    /** Takes the view out of its parent, if it has one. */
    public static void yankFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static class ProgressBarManager {
    }
}
