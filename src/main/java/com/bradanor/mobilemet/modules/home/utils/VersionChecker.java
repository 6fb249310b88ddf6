/*
 * Offers, at most once a week, to send the user to the store when the remote config names a
 * version different from the running one.
 */
package com.bradanor.mobilemet.modules.home.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

import com.bradanor.mobilemet.Controllers.VersionManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.utils.RCValues;

import java.util.Date;

public class VersionChecker {

    /**
     * Shows the dialog only when three conditions hold: no check is stored yet or the last one is
     * over a week old, the remote value is non-empty, and the running version string differs
     * ignoring case. Any difference counts, not only a newer version. Example: a check 3 days ago
     * skips; one 8 days ago shows the dialog if the versions differ.
     */
    public static void checkForLatestVersion(Activity context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A stored 0 means no dialog has been shown yet.
        long lastVersionCheck = preferences.getLong("lastVersionCheck", 0);
        long now = new Date(System.currentTimeMillis()).getTime();

        String latestVersion = RCValues.getInstance().getLatestVersionNumber();

        boolean timeToCheckForLatest = lastVersionCheck == 0 || (now - lastVersionCheck) > DateUtils.WEEK_IN_MILLIS;
        boolean hasLatestVersionIKnowOf = !latestVersion.isEmpty();
        boolean isntRunninLatestVersion = !VersionManager.version.toString().equalsIgnoreCase(latestVersion);

        if (timeToCheckForLatest && hasLatestVersionIKnowOf && isntRunninLatestVersion) {
            //This alert can be dismissed or used to open the play store to update the app
            AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertDialog)
                    .setTitle("NEW VERSION AVAILABLE")
                    .setMessage("There is a new version available on the Play Store. Please update to get the latest fixes and improvements.")
                    .setNegativeButton("Dismiss", DismissClickListener.dismissListener)
                    .setPositiveButton("Open Play Store", (dialogInterface, which) -> {
                        final String appPackageName = context.getPackageName();
                        // Tries the store app's market scheme first and falls back to the web
                        // store page if no activity handles it.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }).create();

            dialog.show();
            // The timestamp is saved only when the dialog is shown, so while the versions match,
            // the check runs again on every call. commit writes synchronously before returning.
            editor.putLong("lastVersionCheck", now);
            editor.commit();
        }

    }
}
