/*
 * Checks that VersionChecker shows an update dialog only when the remote config's latest version
 * differs from VersionManager.version, and no more than once a week. That interval is tracked by
 * the lastVersionCheck time in the settings preferences. The test edits the server's remote_config
 * data in place, fetches it again into RCValues, and then calls the check.
 */
package com.bradanor.mobilemet;

import static com.bradanor.mobilemet.AppServer.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bradanor.mobilemet.Controllers.VersionManager;
import com.bradanor.mobilemet.modules.home.utils.VersionChecker;
import com.bradanor.mobilemet.utils.RCValues;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {
    @BeforeClass
    public static void startServer() {
        assertNotNull(AppServer.server);
    }

    /**
     * fetchCloudValues reports completion through a callback. The flag lets the test wait until
     * the new values are loaded before checking.
     */
    private static void fetchRemoteValues() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        RCValues.getInstance().fetchCloudValues(() -> done.set(true));
        await("remote values", done::get);
    }

    @Test
    public void dialogWhenTheRemoteLatestVersionDiffersAtMostOnceAWeek() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This object is the server's own data, so edits show in the next fetch. The shipped value
        // is kept and restored in finally, so other tests see the original.
        JsonObject remote = AppServer.server.data.getAsJsonObject("remote_config").getAsJsonObject("android");
        String shipped = remote.get("latest_version_number").getAsString();
        try {
            // An equal version must show no dialog.
            remote.addProperty("latest_version_number", VersionManager.version);
            fetchRemoteValues();
            VersionChecker.checkForLatestVersion(activity);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // Appending .1 gives a version string that differs from the installed one.
            remote.addProperty("latest_version_number", VersionManager.version + ".1");
            fetchRemoteValues();
            VersionChecker.checkForLatestVersion(activity);
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

            // reset clears the recorded dialog, so a null afterwards means the repeat check showed
            // none.
            ShadowAlertDialog.reset();
            VersionChecker.checkForLatestVersion(activity);
            assertNull("not twice in a week", ShadowAlertDialog.getLatestAlertDialog());

            SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
            // Moving the saved check time back 8 days, 8 × 86400000 ms, puts it more than a week
            // ago, so the next check may show the dialog again.
            settings.edit().putLong("lastVersionCheck", settings.getLong("lastVersionCheck", 0) - 8 * 86400000L).commit();
            VersionChecker.checkForLatestVersion(activity);
            assertNotNull("again after a week", ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            remote.addProperty("latest_version_number", shipped);
        }
    }
}
