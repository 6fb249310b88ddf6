package com.bradanor.mobilemet.modules.home.interfaces;

import com.bradanor.mobilemet.modules.application.controllers.TabController;

/** An entry of the navigation list: a page with its menu title and type. */
public interface NavTab {
    String getMenuTitle();

    TabController.TabType getType();
}
