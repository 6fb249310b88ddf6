package com.bradanor.mobilemet.modules.home.views;

import com.bradanor.mobilemet.modules.application.controllers.TabController;

/** The external web page tile: like the web page tile, but its page opens in the browser. */
public class ExternalWebPageView extends WebPageTileView {

    @Override
    protected TabController.TabType getPageType() {
        return TabController.TabType.External;
    }
}
