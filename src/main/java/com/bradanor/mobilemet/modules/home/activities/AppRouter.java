package com.bradanor.mobilemet.modules.home.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;

/** Pushes pages over the main screen's current page (on the back stack) and pops them. */
public class AppRouter {
    public void pushPage(AppCompatActivity activity, Fragment page, String title) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, page, "page").addToBackStack(title).commit();
        activity.setTitle(title);
    }

    public void popPage(AppCompatActivity activity) {
        activity.getSupportFragmentManager().popBackStack();
    }
}
