package com.bradanor.mobilemet.modules.home.interfaces;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.home.models.NavItemAdapter;

/** How the main screen shows its pages on a kind of device (phone or tablet). */
public interface DisplayMode {
    Class<? extends Fragment> getDisplayClass(TabController.TabType type, Context context);

    TabIntentFactory getIntentFactory(TabController.TabType type);

    void init(AppCompatActivity context);

    NavItemAdapter<?> initNavItemAdapter(AppCompatActivity context);

    void showWebPage(AppCompatActivity context, String title, String uri, boolean isExternal);

    int getMenuID();
}
