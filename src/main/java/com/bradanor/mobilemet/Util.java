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
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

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

    /** Logs an analytics event without parameters. */
    public static void logEvent(Context context, String event) {
        AnalyticsManager.getInstance().logEvent(event, null);
    }

    /** Logs the showing of a page (a fragment, activity or view holder) by its class name. */
    public static void logPageView(Context context, Object page) {
        Bundle params = new Bundle();
        params.putString("page", page.getClass().getSimpleName());
        AnalyticsManager.getInstance().logEvent("Page_View", params);
    }

    /** Logs the showing of a page with the URL it shows (none if null). */
    public static void logPageView(Context context, Object page, String url) {
        Bundle params = new Bundle();
        params.putString("page", page.getClass().getSimpleName());
        if (url != null) params.putString("url", url);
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

    /** A page that reloads its content on request. */
    public interface PageRefresh {
        void refresh();
    }

    /** A page that may handle the back key itself; true when it did. */
    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    /** One progress indicator shared by pages: it shows what the active owner last asked for. */
    public static class ProgressBarManager {
        private final Map<Object, Boolean> wanted = new WeakHashMap<>();
        private Object active;
        private View view;

        /** The indicator view (set by the page host); null shows nothing. */
        public void setView(View view) {
            this.view = view;
            apply();
        }

        public void activate(Object owner) {
            active = owner;
            apply();
        }

        public void deactivate(Object owner) {
            if (active == owner) active = null;
            apply();
        }

        public void setVisible(Object owner, boolean visible) {
            wanted.put(owner, visible);
            apply();
        }

        public boolean isVisible() {
            return active != null && Boolean.TRUE.equals(wanted.get(active));
        }

        private void apply() {
            if (view != null) view.setVisibility(isVisible() ? View.VISIBLE : View.GONE);
        }
    }
}
