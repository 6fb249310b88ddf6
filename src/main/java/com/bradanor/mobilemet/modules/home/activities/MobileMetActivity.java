/*
 * Sets up the main screen on a display mode chosen by the tablet_mode resource; the mode supplies
 * the navigation adapter, the fragment class of each page type and the intent factories of pages
 * opened outside this screen. Launch and new intents become deep-linked web or article pages, or
 * tab requests to TabController, whose handler is the navigation adapter. showPage is the path for
 * root pages: it clears the back stack, replaces the content frame and records shownIndex and the
 * current tab, while pushPage stacks pages on top. shownIndex survives recreation through the
 * saved state, and the current tab is written to preferences on stop.
 */
package com.bradanor.mobilemet.modules.home.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.dialogs.NoteBarPrefsDialog;
import com.bradanor.mobilemet.dialogs.UnitPrefsDialog;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.pages.FeedPageModel;
import com.bradanor.mobilemet.modules.home.fragments.NavigationSidebar;
import com.bradanor.mobilemet.modules.home.interfaces.DisplayMode;
import com.bradanor.mobilemet.modules.home.interfaces.NavTab;
import com.bradanor.mobilemet.modules.home.interfaces.TabIntentFactory;
import com.bradanor.mobilemet.modules.home.models.NavItemAdapter;
import com.bradanor.mobilemet.modules.home.models.PhoneDisplayMode;
import com.bradanor.mobilemet.modules.home.models.TabletDisplayMode;
import com.bradanor.mobilemet.modules.home.utils.DismissClickListener;
import com.bradanor.mobilemet.modules.home.utils.VersionChecker;
import com.bradanor.mobilemet.views.web.TabletWebView;

/**
 * The main screen: the configuration's pages in a drawer and the chosen page in the content frame.
 * It is the tab host of TabController (tab and popup requests from tiles, pushes and the landing page)
 * and opens the pages tiles ask for, pushed on the back stack.
 */
public class MobileMetActivity extends AppCompatActivity implements NavItemAdapter.NavItemAdapterDelegate, Util.PageRequestHandler {
    private static final String STATE_PAGE = "shownPage";

    private final AppRouter appRouter = new AppRouter();
    private SybeMexApplication app;
    private DisplayMode displayMode;
    private NavItemAdapter<?> adapter;
    private DrawerLayout drawer;
    /**
     * Adapter index of the root page in the content frame, or -1 before one is shown; pushed pages
     * leave it unchanged.
     */
    private int shownIndex = -1;
    /**
     * Index of a page asked for after the fragment state was saved, or -1; onPostResume shows it,
     * and only the last such request is kept.
     */
    private int pendingIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobilemet);
        app = (SybeMexApplication) getApplication();
        drawer = findViewById(R.id.drawer_layout);

        displayMode = getResources().getBoolean(R.bool.tablet_mode) ? new TabletDisplayMode() : new PhoneDisplayMode();
        displayMode.init(this);
        adapter = displayMode.initNavItemAdapter(this);
        adapter.delegate = this;

        NavigationSidebar sidebar = new NavigationSidebar();
        sidebar.setNavItemAdapter(adapter);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.nav_drawer, sidebar).commit();
        // After a push or pop, the title comes from the "title" argument of the page now in the
        // content frame; showPage and pushPage both set it, so popping back restores the root
        // page's title.
        fm.addOnBackStackChangedListener(() -> {
            Fragment page = fm.findFragmentById(R.id.content_frame);
            if (page != null && page.getArguments() != null) setTitle(page.getArguments().getString("title"));
        });

        // On recreation only the index is read back, and the launch intent is not handled a second
        // time.
        if (savedInstanceState != null) {
            shownIndex = savedInstanceState.getInt(STATE_PAGE, -1);
        } else {
            // Runs before the adapter is registered below, so a plain tab request made here is
            // kept by TabController while no handler is set, then handed over by
            // setTabRequestHandler.
            handleTabIntent(getIntent());
        }
        app.tabController.setTabRequestHandler(adapter);
        if (shownIndex < 0) {
            showStartPage();
        }
    }

    /** The page shown last time (TabController's current tab), or the first page. */
    private void showStartPage() {
        // indexOf gives -1 for a null or unlisted tab and max turns that into 0: a saved Forecast
        // at index 2 gives 2, no saved tab gives the first page. The adapter needs at least one
        // entry.
        int start = Math.max(0, indexOf(app.tabController.getCurrentTab()));
        showPage(start, adapter.getItem(start));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls return this intent instead of the launch one.
        setIntent(intent);
        handleTabIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VersionChecker.checkForLatestVersion(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (pendingIndex >= 0) {
            int index = pendingIndex;
            // Cleared before showPage, which may set it again if the state is still saved.
            pendingIndex = -1;
            showPage(index, adapter.getItem(index));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        app.tabController.save(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE, shownIndex);
    }

    @Override
    protected void onDestroy() {
        // Unregisters so TabController stops calling into this screen; requests made afterwards
        // are kept for the next handler.
        app.tabController.setTabRequestHandler(null);
        super.onDestroy();
    }

    public AppRouter getAppRouter() {
        return appRouter;
    }

    /**
     * Shows the page a push, widget or deep link asks for. A plain tab request waits in TabController
     * until this screen is the tab host; a repeated tab switch (cookie) is ignored.
     */
    private void handleTabIntent(Intent intent) {
        TabController.TabType type;
        try {
            // valueOf throws NullPointerException for a missing extra and IllegalArgumentException
            // for an unknown name; either way the intent is ignored.
            type = TabController.TabType.valueOf(intent.getStringExtra("tab"));
        } catch (RuntimeException e) {
            return;
        }
        int cookie = intent.getIntExtra("tabSwitchCookie", 0);
        // A cookie of 0 means none. A non-zero cookie counts only when it exceeds the stored one:
        // with 5 stored, 3 and 5 are dropped, while 6 is stored and handled.
        if (cookie != 0) {
            SharedPreferences prefs = getSharedPreferences("AlertConfiguration", MODE_PRIVATE);
            if (cookie <= prefs.getInt("lastTabSwitchCookie", 0)) return;
            prefs.edit().putInt("lastTabSwitchCookie", cookie).apply();
        }
        String dataURL = intent.getStringExtra("dataURL");
        // Request types are looked up by page type, so STD_RSS_ARTICLE finds the FeedSingleTile
        // entry; with no such page the index is -1 and title stays null.
        int index = indexOf(type.getPageType());
        String title = index < 0 ? null : adapter.getItem(index).getMenuTitle();
        // Without the flag or a dataURL, STD_WEB and STD_RSS_ARTICLE too fall through to a plain
        // tab request.
        boolean link = intent.getBooleanExtra("deepLink", false) && dataURL != null;
        if (link && type == TabController.TabType.STD_WEB) {
            displayMode.showWebPage(this, title, dataURL, false);
        } else if (link && type == TabController.TabType.STD_RSS_ARTICLE) {
            // A root page is shown first if none is, so the article is pushed over it and back
            // returns to it.
            if (shownIndex < 0) showStartPage();
            Bundle args = new Bundle();
            args.putString("dataURL", dataURL);
            args.putInt("page_id", index);
            // The page's configured feed is the default and a numeric dataID replaces it; a
            // missing or non-numeric dataID makes parseLong throw, keeping the default, and with
            // index -1 too the key stays absent.
            if (index >= 0) args.putLong("feed", feedOf(adapter.getItem(index)));
            try {
                args.putLong("feed", Long.parseLong(intent.getStringExtra("dataID")));
            } catch (RuntimeException ignored) {
            }
            showArticlePage(args, title);
        } else {
            app.tabController.requestTab(type);
        }
    }

    private int indexOf(TabController.TabType pageType) {
        // Returns the first entry of that type; a null type skips the loop and gives -1.
        for (int i = 0; pageType != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getType() == pageType) return i;
        }
        return -1;
    }

    /** The feed that a single-feed article page names; 0 for other pages. */
    private static long feedOf(NavTab page) {
        return page instanceof FeedPageModel ? ((FeedPageModel) page).feed._id : 0;
    }

    @Override
    public void showPage(int index, NavTab page) {
        // Types with an intent factory open outside this screen, leaving the content frame,
        // shownIndex and the current tab untouched.
        TabIntentFactory factory = displayMode.getIntentFactory(page.getType());
        if (factory != null) {
            startActivity(factory.createIntent(this, page));
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // Committing a transaction after the state was saved throws, so the index waits for
        // onPostResume.
        if (fm.isStateSaved()) {
            pendingIndex = index;
            return;
        }
        Fragment current = fm.findFragmentById(R.id.content_frame);
        // Choosing the shown root page with nothing pushed over it refreshes that page; a page
        // without PageRefresh is rebuilt.
        if (index == shownIndex && fm.getBackStackEntryCount() == 0 && current instanceof Util.PageRefresh) {
            ((Util.PageRefresh) current).refresh();
            return;
        }
        Class<? extends Fragment> type = displayMode.getDisplayClass(page.getType(), this);
        if (type == null) return;
        Fragment fragment = fm.getFragmentFactory().instantiate(getClassLoader(), type.getName());
        Bundle args = new Bundle();
        args.putInt("page_id", index);
        args.putString("title", page.getMenuTitle());
        // Every root page gets a "feed" value, 0 when it is not a single-feed page.
        args.putLong("feed", feedOf(page));
        fragment.setArguments(args);
        // A null name with POP_BACK_STACK_INCLUSIVE pops every pushed page, so the new root starts
        // with an empty back stack.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction().replace(R.id.content_frame, fragment, "page").commit();
        shownIndex = index;
        setTitle(page.getMenuTitle());
        // Stores the page type, which save writes on stop and showStartPage reads on the next
        // start.
        app.tabController.setCurrentTab(page.getType());
    }

    @Override
    public void hideMenu() {
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void showAlertDataFailedDialog() {
        showMessage(R.string.alertDataFailed);
    }

    @Override
    public void showUploadFailedDialog() {
        showMessage(R.string.uploadFailed);
    }

    private void showMessage(int messageId) {
        new AlertDialog.Builder(this, R.style.AlertDialog).setMessage(messageId)
                .setPositiveButton(android.R.string.ok, DismissClickListener.dismissListener).show();
    }

    /**
     * Article, categories and social feed pages go on top of the root page, so shownIndex and the
     * current tab stay as they were.
     */
    @Override
    public void showArticlePage(Bundle args, String label) {
        pushPage(TabController.TabType.FeedSingleTile, args, label);
    }

    @Override
    public void showCategoriesPage(Bundle args, String label) {
        pushPage(TabController.TabType.FeedCategories, args, label);
    }

    @Override
    public void showTwitterPage(Bundle args, String title) {
        pushPage(TabController.TabType.Twitter, args, title);
    }

    /** Opens the display class of the page type with the args; a dialog page shows as a dialog on a tablet. */
    private void pushPage(TabController.TabType type, Bundle args, String title) {
        Class<? extends Fragment> displayClass = displayMode.getDisplayClass(type, this);
        if (displayClass == null) return;
        Fragment page = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), displayClass.getName());
        // Overwrites any title already in args; the back stack listener reads it from there.
        args.putString("title", title);
        page.setArguments(args);
        // On a tablet a DialogFragment page shows as a dialog and stays off the content frame's
        // back stack; on a phone it is pushed like any page.
        if (page instanceof DialogFragment && displayMode instanceof TabletDisplayMode) {
            ((DialogFragment) page).show(getSupportFragmentManager(), "popup");
        } else {
            appRouter.pushPage(this, page, title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(displayMode.getMenuID(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START);
            else drawer.openDrawer(GravityCompat.START);
        } else if (id == R.id.main_units) {
            new UnitPrefsDialog().show(getSupportFragmentManager(), "units");
        } else if (id == R.id.main_note_bar) {
            new NoteBarPrefsDialog().show(getSupportFragmentManager(), "noteBar");
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is taken in order by an open drawer, the page's own handler, the tablet web view's
        // history and the back stack; only when all decline does the superclass handle it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentById(R.id.content_frame);
        if (current instanceof Util.OnBackPressedListener && ((Util.OnBackPressedListener) current).onBackPressed()) return;
        if (current instanceof TabletWebView && ((TabletWebView) current).moveBackBrowserIfNeeded()) return;
        if (fm.getBackStackEntryCount() > 0) fm.popBackStack();
        else super.onBackPressed();
    }
}
