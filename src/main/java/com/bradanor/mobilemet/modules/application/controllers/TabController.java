package com.bradanor.mobilemet.modules.application.controllers;

import android.content.Context;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.utils.database.MyPrefsDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes tab requests (pushes, widgets, tiles) to the tab host. A request or popup message made while
 * no host has registered is kept and delivered when one registers. The current page type is an
 * option kept across restarts (load/save).
 */
public class TabController {
    private static final String CURRENT_TAB_OPTION = "currentTab";

    /** Page types (the configuration's pages), then request types (STD_*), each standing for a page type. */
    public enum TabType {
        Map, Alert, Webpage, Forecast, MobileMedia, FeedHome, FeedCategories, FeedSingleTile, Twitter, External, Submit,
        STD_MAP(Map), STD_FORECAST(Forecast), STD_UGC(Submit), STD_TWITTER(Twitter), STD_TILES(FeedHome),
        STD_WEB(Webpage), STD_RSS_ARTICLE(FeedSingleTile);

        private final TabType pageType;

        TabType() {
            this.pageType = null;
        }

        TabType(TabType pageType) {
            this.pageType = pageType;
        }

        /** The page type a request type stands for; a page type stands for itself. */
        public TabType getPageType() {
            return pageType == null ? this : pageType;
        }
    }

    public interface OnTabRequestHandler {
        void onTabRequested(TabType tab);

        void onPopupMessageRequested(int messageId);
    }

    private OnTabRequestHandler handler;
    private TabType requestedTab;
    private final List<Integer> requestedPopupMessages = new ArrayList<>();
    private TabType currentTab;

    /** Registers the tab host (null unregisters) and hands it the requests kept so far. */
    public void setTabRequestHandler(OnTabRequestHandler handler) {
        this.handler = handler;
        if (handler == null) {
            return;
        }
        if (requestedTab != null) {
            requestTab(requestedTab);
        }
        while (this.handler != null && !requestedPopupMessages.isEmpty()) {
            this.handler.onPopupMessageRequested(requestedPopupMessages.remove(0));
        }
    }

    public boolean isTabHostRunning() {
        return handler != null;
    }

    /** Shows the page of the type asked for; false when no host runs (the request is then kept). */
    public boolean requestTab(TabType tab) {
        TabType pageType = tab.getPageType();
        if (handler == null) {
            requestedTab = pageType;
            return false;
        }
        requestedTab = null;
        handler.onTabRequested(pageType);
        return true;
    }

    public void clearRequestedTab() {
        requestedTab = null;
    }

    public void requestPopupMessage(int stringResId) {
        if (handler == null) {
            requestedPopupMessages.add(stringResId);
        } else {
            handler.onPopupMessageRequested(stringResId);
        }
    }

    public TabType getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(TabType tab) {
        currentTab = tab == null ? null : tab.getPageType();
    }

    public void load(Context context) {
        String saved = prefs(context).getOptions().get(CURRENT_TAB_OPTION);
        try {
            currentTab = saved == null ? null : TabType.valueOf(saved);
        } catch (IllegalArgumentException e) {
            currentTab = null;
        }
    }

    public void save(Context context) {
        prefs(context).setOption(CURRENT_TAB_OPTION, currentTab == null ? null : currentTab.name());
    }

    private static MyPrefsDatabase prefs(Context context) {
        return ((SybeMexApplication) context.getApplicationContext()).getPrefsDatabase();
    }
}
