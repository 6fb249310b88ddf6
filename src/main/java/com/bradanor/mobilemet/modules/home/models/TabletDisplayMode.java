/*
 * Supplies the tablet layout's choices for each navigation tab type, in parallel with the phone
 * mode. Map, Alert and FeedSingleTile map to tablet-specific classes (MapViewFragment_Tablet,
 * BSForecastFragment, RSSArticleView). External and Submit produce intent factories, and unlisted
 * types yield null. init also turns off the forecast SDK's full-screen dialog preference before
 * configuring the action bar. Web pages open in a dialog over the current activity rather than a
 * new activity.
 */
package com.bradanor.mobilemet.modules.home.models;

import android.content.Context;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.sybemex.forecastsdk.core.DialogWrapper;
import com.bradanor.mobilemet.dialogs.SubmitContentPopup;
import com.bradanor.mobilemet.fragments.ForecastViewFragment;
import com.bradanor.mobilemet.fragments.MediaView;
import com.bradanor.mobilemet.fragments.MapViewFragment_Tablet;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.pages.PageModel;
import com.bradanor.mobilemet.modules.home.fragments.TiledHomeFragment;
import com.bradanor.mobilemet.modules.home.interfaces.DisplayMode;
import com.bradanor.mobilemet.modules.home.interfaces.TabIntentFactory;
import com.bradanor.mobilemet.modules.home.utils.DialogFactory;
import com.bradanor.mobilemet.services.FeedService;
import com.bradanor.mobilemet.views.RSSArticleView;
import com.bradanor.mobilemet.views.rss.TabletCategories;
import com.bradanor.mobilemet.views.twitter.TabletTwitterView;
import com.bradanor.mobilemet.views.web.WebPageView;
import com.sybemex.forecastsdk.ui.forecast.BSForecastFragment;

public class TabletDisplayMode implements DisplayMode {
    @Override
    public Class<? extends Fragment> getDisplayClass(TabController.TabType type, Context context) {
        switch (type) {
            default:
                return null;
            case Map:
                return MapViewFragment_Tablet.class;
            case Alert:
                // Unlike the phone mode, Alert here opens the forecast SDK's fragment rather than
                // an inbox fragment.
                return BSForecastFragment.class;
            case Webpage:
                return WebPageView.class;
            case FeedHome:
                FeedService.refresh(context);
                return TiledHomeFragment.class;
            case FeedCategories:
                FeedService.refresh(context);
                return TabletCategories.class;
            case FeedSingleTile:
                FeedService.refresh(context);
                return RSSArticleView.class;
            case Twitter:
                return TabletTwitterView.class;
            case Forecast:
                return ForecastViewFragment.class;
            case MobileMedia:
                return MediaView.class;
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
        DialogWrapper.setFullScreenPreferred(false);

        // Needs a support action bar, or the calls below throw.
        ActionBar actionBar = context.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setLogo(R.drawable.logo);
        actionBar.setIcon(R.drawable.logo);
        actionBar.setDisplayUseLogoEnabled(true);
    }

    @Override
    public NavItemAdapter<?> initNavItemAdapter(AppCompatActivity context) {
        // Requires the Application to be SybeMexApplication; pages keep their config order.
        SybeMexApplication application = (SybeMexApplication) context.getApplication();
        return new TabletPageNavAdapter(context, application.config.pages.toArray(new PageModel[0]));
    }

    @Override
    public void showWebPage(AppCompatActivity context,  String title, String uri, boolean isExternal) {
        // The title and uri go to a dialog in this activity; isExternal is not used in this mode.
        DialogFactory.showWebViewDialog(title, uri, context);
    }

    @Override
    public int getMenuID() {
        return R.menu.tablet_options;
    }

    /**
     * Narrows the adapter's item type to PageModel without changing behaviour.
     */
    private static class TabletPageNavAdapter extends NavItemAdapter<PageModel> {

        public TabletPageNavAdapter(Context context, PageModel[] models) {
            super(context, models);
        }
    }
}
