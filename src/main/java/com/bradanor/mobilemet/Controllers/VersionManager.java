/*
 * Reads the app's versionName once, when the class is first used, and keeps it in a constant. It
 * stays "" if the application instance, the package info or the name is missing.
 */
package com.bradanor.mobilemet.Controllers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;

/**
 * The version of the running app: the manifest's versionName, "" when it cannot be read.
 */
public class VersionManager {
    public static final String version = readVersion();

    private static String readVersion() {
        Context context = SybeMexApplication.getInstance();
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
