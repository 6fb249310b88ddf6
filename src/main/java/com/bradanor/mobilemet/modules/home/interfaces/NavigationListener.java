package com.bradanor.mobilemet.modules.home.interfaces;

/** Told when an entry of the navigation list is tapped. */
public interface NavigationListener {
    void onPageSelected(int position);
}
