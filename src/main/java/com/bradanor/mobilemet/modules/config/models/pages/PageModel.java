package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.home.interfaces.NavTab;

/** A page of the configuration: its title and type. Pages with more settings are subclasses. */
public class PageModel implements NavTab {
    public String title;
    protected TabController.TabType type;

    @Override
    public String getMenuTitle() {
        return title;
    }

    @Override
    public TabController.TabType getType() {
        return type;
    }
}
