package com.bradanor.mobilemet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.fragments.AdViewFragment;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;

import java.io.File;
import java.util.Locale;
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

    /** The ad units (R.array.adUnits) of the banners on the forecast pages of the fragment. */
    public static String[] setupAdsForForecast(Fragment fragment) {
        return fragment.getResources().getStringArray(R.array.adUnits);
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

    /** Logs the showing of a page (a fragment, activity or view holder) by its class name. */
    public static void logPageView(Context context, Object page) {
        Bundle params = new Bundle();
        params.putString("page", page.getClass().getSimpleName());
        AnalyticsManager.getInstance().logEvent("Page_View", params);
    }

    /** Shows the drawable {@code iconId} (a weather icon); 0 shows nothing. */
    public static void setIconImage(ImageView view, int iconId) {
        if (iconId == 0) {
            view.setImageDrawable(null);
        } else {
            view.setImageResource(iconId);
        }
    }

    public static Locale getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static class Json {
        /** The image in the file at {@code path} (relative paths are under the files dir); null when there is none. */
        public static Bitmap load_bitmap_from_filepath(String path, Context context) {
            if (path == null || path.isEmpty()) {
                return null;
            }
            File file = new File(path);
            return BitmapFactory.decodeFile((file.isAbsolute() ? file : new File(context.getFilesDir(), path)).getPath());
        }
    }

    /** The host of the pages: opens the pages tiles ask for. */
    public interface PageRequestHandler {
        void showArticlePage(Bundle args, String label);

        void showCategoriesPage(Bundle args, String label);

        void showTwitterPage(Bundle args, String title);
    }

    public static class ProgressBarManager {
    }
}
