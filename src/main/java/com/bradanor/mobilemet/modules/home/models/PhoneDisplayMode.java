/*
 * Supplies the phone layout's choices for each navigation tab type. getDisplayClass picks a
 * full-screen fragment class, and getIntentFactory picks a launcher for tabs that open elsewhere
 * (the external browser or the submit popup). Types that neither switch handles yield null. init
 * and initNavItemAdapter set up the activity's action bar and menu adapter from the pages in the
 * application config. Web pages open in a separate WebViewActivity.
 */
package com.bradanor.mobilemet.modules.home.models;

import android.content.Context;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.activities.WebViewActivity;
import com.bradanor.mobilemet.dialogs.SubmitContentPopup;
import com.bradanor.mobilemet.fragments.AlertInboxFragment;
import com.bradanor.mobilemet.fragments.ForecastViewFragment;
import com.bradanor.mobilemet.fragments.MapboxViewFragment;
import com.bradanor.mobilemet.fragments.MediaView;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.pages.PageModel;
import com.bradanor.mobilemet.modules.home.fragments.TiledHomeFragment;
import com.bradanor.mobilemet.modules.home.interfaces.DisplayMode;
import com.bradanor.mobilemet.modules.home.interfaces.TabIntentFactory;
import com.bradanor.mobilemet.services.FeedService;
import com.bradanor.mobilemet.views.rss.TabletCategories;
import com.bradanor.mobilemet.views.tiles.TabletArticlesViewPager;
import com.bradanor.mobilemet.views.twitter.TabletTwitterView;
import com.bradanor.mobilemet.views.web.WebPageView;

public class PhoneDisplayMode implements DisplayMode {
    @Override
    public Class<? extends Fragment> getDisplayClass(TabController.TabType type, Context context) {
        switch (type) {
            default:
                return null;
            case Map:
                return MapboxViewFragment.class;
            case Alert:
                return AlertInboxFragment.class;
            case Webpage:
                return WebPageView.class;
            case Forecast:
                return ForecastViewFragment.class;
            case MobileMedia:
                return MediaView.class;
            case FeedHome:
                // The three feed types start a feed refresh each time their class is looked up,
                // before any fragment exists; the other types have no side effect.
                FeedService.refresh(context);
                return TiledHomeFragment.class;
            case FeedCategories:
                FeedService.refresh(context);
                return TabletCategories.class;
            case FeedSingleTile:
                FeedService.refresh(context);
                return TabletArticlesViewPager.class;
            case Twitter:
                return TabletTwitterView.class;
        }
    }

    @Override
    public TabIntentFactory getIntentFactory(TabController.TabType type) {
        switch (type) {
            default:
                return null;
            case External:
                return  new ExternalBrowserIntentFactory();
            case Submit:
                return new PopupIntentFactory<>(SubmitContentPopup.class);
        }
    }

    @Override
    public void init(AppCompatActivity context) {
        ActionBar actionBar = context.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setLogo(R.drawable.logo);
        actionBar.setDisplayUseLogoEnabled(true);
    }

    @Override
    public NavItemAdapter<?> initNavItemAdapter(AppCompatActivity context) {
        // The cast requires the app's Application class to be SybeMexApplication; the adapter
        // lists the config pages in their configured order.
        SybeMexApplication application = (SybeMexApplication) context.getApplication();
        return new PhonePageNavAdapter(context, application.config.pages.toArray(new PageModel[0]));
    }

    @Override
    public void showWebPage(AppCompatActivity context, String title, String uri, boolean isExternal) {
        // The application context is passed to build the intent, while the activity itself starts
        // it.
        context.startActivity(WebViewActivity.provideIntent(context.getApplicationContext(), title, uri, isExternal));
    }

    @Override
    public int getMenuID() {
        return R.menu.options;
    }

    /**
     * Fixes the adapter's item type to PageModel and adds no behaviour of its own.
     */
    private static class PhonePageNavAdapter extends NavItemAdapter<PageModel> {

        public PhonePageNavAdapter(Context context, PageModel[] models) {
            super(context, models);
        }
    }
}
