/*
 * Drives the app's photo submission, unit and note bar dialogs, home screen widget and push
 * message flows end to end under Robolectric, against the local HTTP server that AppServer holds.
 * Helpers chain the screens the way a user moves through them. pick walks the submit popup's image
 * pick into the submission form, and send confirms that form and runs the upload service it
 * starts. configure walks widget setup through the place chooser and the place search, and tap
 * follows a landing page into the main screen. The tests share the application's preferences and
 * singletons such as BaronForecast and BSFavLocManager, so each test writes the state it relies on
 * before acting.
 */
package com.bradanor.mobilemet;

import static com.bradanor.mobilemet.AppServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bradanor.mobilemet.activities.FindPlaceActivity;
import com.bradanor.mobilemet.activities.UserContentSubmissionActivity;
import com.bradanor.mobilemet.activities.WebViewActivity;
import com.bradanor.mobilemet.activities.WidgetConfigActivity;
import com.bradanor.mobilemet.activities.places.PlacesChooserActivity;
import com.bradanor.mobilemet.dialogs.NoteBarPrefsDialog;
import com.bradanor.mobilemet.dialogs.SubmitContentPopup;
import com.bradanor.mobilemet.dialogs.UnitPrefsDialog;
import com.bradanor.mobilemet.fragments.ForecastViewFragment;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.bradanor.mobilemet.services.BSFirebaseMessagingService;
import com.bradanor.mobilemet.services.ImageUploadService;
import com.bradanor.mobilemet.views.weather.WeatherWidget;
import com.bradanor.velocityweather.Core.Units;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSLocationModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SubmissionWidgetPushTest {
    @BeforeClass
    public static void startServer() {
        // Fails the whole class at setup if AppServer.server is null, before any test reaches the
        // network.
        assertNotNull(AppServer.server);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the server's list of received submissions again on every call, so counts taken before
     * and after a send can be compared. It throws if the server cannot be read or the body is not
     * a JSON object.
     */
    private static JsonArray submissions() throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8086/ugc/submissions.json").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("submissions");
        }
    }

    /** Picks the image in the submit screen; returns the controller of the submission screen it opens (resumed). */
    private static ActivityController<UserContentSubmissionActivity> pick(Uri image) {
        // The grant is made before the popup is built, so it is already in place when the popup
        // starts and when its button is clicked.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        SubmitContentPopup popup = Robolectric.buildActivity(SubmitContentPopup.class).setup().get();
        popup.findViewById(R.id.sendPicture).performClick();
        // The click must start an ACTION_PICK for a result. No gallery runs here, so the test
        // answers that request itself, with the chosen Uri as the data.
        Intent pickIntent = shadowOf(popup).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        shadowOf(popup).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(image));
        // Receiving the image finishes the popup and starts an ACTION_SEND. The form is built from
        // that share intent, so it sees the same input a share from another app would give.
        assertTrue(popup.isFinishing());
        Intent share = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // setup() takes the form through create, start and resume, so the returned controller
        // holds a resumed activity that recreate() can act on.
        return Robolectric.buildActivity(UserContentSubmissionActivity.class, share).setup();
    }

    /** Sends the form and runs the upload service the confirmation starts. */
    private static void send(UserContentSubmissionActivity form) {
        // Presses the menu's send item directly. Idling the main looper lets the confirmation
        // dialog appear before the latest dialog is read.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.send));
        shadowOf(form.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button is pressed, idling lets the form start the upload service.
        // Robolectric only records that start, so the service is built by hand from the recorded
        // intent and its command is run with start id 1.
        shadowOf(form.getMainLooper()).idle();
        Intent upload = shadowOf(app()).getNextStartedService();
        assertEquals(ImageUploadService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(ImageUploadService.class, upload).create().startCommand(0, 1);
    }

    @Test
    public void submitAPhoto() throws Exception {
        // A real 40 by 30 JPEG is written so that EXIF data can be attached. Its length is later
        // compared with the byte count the server reports.
        File file = new File(app().getFilesDir(), "storm.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Writes a GPS position into the file's EXIF. The submission must carry this position back
        // as latitude and longitude, within 1e-3.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setLatLong(38.9717, -95.2353);
        exif.saveAttributes();
        // Pre-fills the name and email that the form reads from the UGC preferences. commit()
        // writes synchronously, so the values are there when the form opens.
        app().getSharedPreferences("UGC", 0).edit().putString("name", "Ann Reed").putString("email", "ann@example.com").commit();

        // Terms not accepted: closing the terms dialog closes the form, nothing is sent.
        int before = submissions().size();
        ActivityController<UserContentSubmissionActivity> picked = pick(Uri.fromFile(file));
        UserContentSubmissionActivity turned = picked.get();
        picked.recreate(); // the device turns while the terms show: the form stays, the terms show again
        // recreate() replaces the instance. The old instance must not be finishing, and the new
        // one from picked.get() is the one whose terms dialog is found by its accept_terms tag.
        assertFalse(turned.isFinishing());
        UserContentSubmissionActivity refused = picked.get();
        DialogFragment terms = (DialogFragment) refused.getSupportFragmentManager().findFragmentByTag("accept_terms");
        assertTrue(((TextView) terms.getDialog().findViewById(R.id.message)).getText().toString().contains("Terms & Conditions"));
        // Cancelling the dialog is the closing path under test, rather than a button press. Idling
        // lets the cancel handling run before isFinishing is checked.
        terms.getDialog().cancel();
        shadowOf(refused.getMainLooper()).idle();
        assertTrue(refused.isFinishing());

        // Marking the terms accepted in the settings preferences lets the next form skip the
        // dialog and show its fields.
        app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("termsAccepted", true).commit();
        UserContentSubmissionActivity form = pick(Uri.fromFile(file)).get();
        assertEquals("Ann Reed", ((EditText) form.findViewById(R.id.name)).getText().toString());
        assertEquals("ann@example.com", ((EditText) form.findViewById(R.id.email)).getText().toString());
        // The thumbnail is not ready at setup, so the container's visibility is awaited before the
        // drawable is checked.
        await("the thumbnail", () -> form.findViewById(R.id.imageThumbnailContainer).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) form.findViewById(R.id.imageThumbnail)).getDrawable());
        ((EditText) form.findViewById(R.id.description)).setText("Wall cloud west of town");
        send(form);
        // Read errors inside the condition count as false, so a moment when the server cannot be
        // read means "not yet" rather than failing the test.
        await("upload", () -> {
            try {
                return submissions().size() == before + 1;
            } catch (Exception e) {
                return false;
            }
        });
        // The entry at index before is taken as the new one, which holds when the server appends.
        // For example, with 2 earlier entries it reads index 2.
        JsonObject s = submissions().get(before).getAsJsonObject();
        assertEquals("Ann Reed", s.get("name").getAsString());
        assertEquals("Wall cloud west of town", s.get("desc").getAsString());
        // The bucket must equal the app's ugcBucket string resource.
        assertEquals(app().getString(R.string.ugcBucket), s.get("bucket").getAsString());
        assertEquals(38.9717, s.get("latitude").getAsDouble(), 1e-3);
        assertEquals(-95.2353, s.get("longitude").getAsDouble(), 1e-3);
        // Equal byte counts show that the whole file, EXIF included, arrived at its full length.
        assertEquals(file.length(), s.get("bytes").getAsLong());

        // An empty required field: the server refuses and the app tells why.
        UserContentSubmissionActivity empty = pick(Uri.fromFile(file)).get();
        ((EditText) empty.findViewById(R.id.name)).setText("");
        // The emptied name is sent as it is. The refusal comes from the server, and the toast must
        // carry its reason.
        send(empty);
        await("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("missing name"));
        // The count stays at before + 1, so the refused form added nothing to the list.
        assertEquals(before + 1, submissions().size());
    }

    @Test
    public void aSharedFileThatIsNoImageIsToldAndAShareWithoutAStreamCloses() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // no image decodes, as on a device
        // Accepting the terms lets the form go straight to loading the shared file.
        app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("termsAccepted", true).commit();
        File text = new File(app().getFilesDir(), "notes.txt");
        Files.writeString(text.toPath(), "no image");
        // A text file is picked as the image. With invalid image data refused, the thumbnail
        // cannot be decoded and the form reports this in a toast.
        pick(Uri.fromFile(text));
        await("the thumbnail refused", () -> "Could not load thumbnail".equals(ShadowToast.getTextOfLatestToast()));
        // A share with only EXTRA_TEXT and no stream gives the form no file, and setup alone must
        // leave the form finishing.
        Intent noStream = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "Wall cloud");
        assertTrue(Robolectric.buildActivity(UserContentSubmissionActivity.class, noStream).setup().get().isFinishing());
    }

    @Test
    public void unitsAndNoteBarDialogs() {
        // A bare FragmentActivity hosts the dialogs, so no app screen logic runs around them.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SybeMexApplication app = SybeMexApplication.getInstance();
        // Item 0 is expected to mean metric and Celsius, and item 1 imperial and Fahrenheit.
        // Running both shows that each choice changes the stored value rather than matching a
        // leftover default.
        for (int which : new int[]{0, 1}) {
            new UnitPrefsDialog().show(host.getSupportFragmentManager(), "units");
            // One idle is needed before the dialog exists to be clicked, and another after the
            // click so the choice is applied before the asserts.
            shadowOf(host.getMainLooper()).idle();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
            shadowOf(host.getMainLooper()).idle();
            assertEquals(which == 0, app.getUseMetric());
            // The choice must reach both the application's flag and the forecast singleton's
            // temperature units.
            assertEquals(which == 0 ? Units.Celsius : Units.Fahrenheit, BaronForecast.getInstance().getTemperatureUnits());
        }
        new NoteBarPrefsDialog().show(host.getSupportFragmentManager(), "noteBar");
        shadowOf(host.getMainLooper()).idle();
        // Choosing item 2 of the note bar dialog is expected to store mode 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(host.getMainLooper()).idle();
        assertEquals(2, app.getNoteBarTempMode());
        // The same mode is expected from the application that AppServer.restart returns, so the
        // choice must outlive the current instance.
        assertEquals(2, AppServer.restart(app).getNoteBarTempMode());
    }

    /**
     * Runs the configure screen, choosing the place by the chooser's "Enter a new location" search
     * for the text; returns its result code.
     */
    private static int configure(Intent launch, String search) throws InterruptedException {
        // Each screen is built from the intent its parent started, and each result is handed back
        // with receiveResult, because Robolectric does not pass results between activities by
        // itself.
        WidgetConfigActivity a = Robolectric.buildActivity(WidgetConfigActivity.class, launch).setup().get();
        a.findViewById(R.id.choose_location_button).performClick();
        Intent choose = shadowOf(a).getNextStartedActivityForResult().intent;
        PlacesChooserActivity chooser = Robolectric.buildActivity(PlacesChooserActivity.class, choose).setup().get();
        chooser.findViewById(R.id.enterNewLocation).performClick();
        Intent find = shadowOf(chooser).getNextStartedActivityForResult().intent;
        FindPlaceActivity places = Robolectric.buildActivity(FindPlaceActivity.class, find).setup().get();
        ((EditText) places.findViewById(R.id.find_place_query)).setText(search);
        places.findViewById(R.id.find_place_search).performClick();
        ListView found = places.findViewById(R.id.find_place_results);
        // Search results arrive later, so the list's count is awaited before the first row is
        // clicked.
        await("places found", () -> found.getCount() > 0);
        // A null view and position 0 select the first result.
        found.performItemClick(null, 0, 0);
        await("the place picked", places::isFinishing);
        // The chooser receives the search screen's result code and intent and must then finish.
        // The configure screen gets the chooser's result the same way.
        shadowOf(chooser).receiveResult(find, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertTrue(chooser.isFinishing());
        shadowOf(a).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Pressing add finishes the configure screen. Its result code is returned for the caller
        // to check.
        a.findViewById(R.id.add_widget_button).performClick();
        assertTrue(a.isFinishing());
        return shadowOf(a).getResultCode();
    }

    /**
     * The id must name a TextView inside the widget view, or the cast fails.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetConfigureUpdateAndTap() throws Exception {
        // the data client as the app configures it at start (other tests point it at their own servers)
        com.bradanor.velocityweather.Core.SDKConfiguration.setAPIHost(com.bradanor.velocityweather.Core.SDKConfiguration.DEFAULT_API_HOST);
        BaronForecast.getInstance().setGooglePlacesAPIKey(null); // the app's startup has not run in this process
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        // Robolectric creates a WeatherWidget instance with the weather_widget layout and returns
        // its id, which every later lookup uses.
        int id = shadowOf(manager).createWidget(WeatherWidget.class, R.layout.weather_widget);
        int color = 0xFF336699;
        // The background colour is stored in widgetConfig before configuring, and the widget is
        // expected to draw with it.
        app().getSharedPreferences("widgetConfig", 0).edit().putInt("widgetBackgroundColor", color).commit();

        // A new widget is configured by passing the standard widget id extra.
        Intent add = new Intent(app(), WidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        assertEquals(Activity.RESULT_OK, configure(add, "Kansas City"));
        // The temperature must match optional minus, digits and the degree-like º sign, for
        // example -3º or 72º, together with the place name.
        await("weather of Kansas City", () -> text(shadowOf(manager).getViewFor(id), R.id.widget_temp).matches("-?\\d+\u00BA")
                && text(shadowOf(manager).getViewFor(id), R.id.widget_place).equals("Kansas City"));
        View root = shadowOf(manager).getViewFor(id).findViewById(R.id.widget_root);
        // The widget root's background must be a ColorDrawable of exactly the stored colour.
        assertEquals(color, ((android.graphics.drawable.ColorDrawable) root.getBackground()).getColor());

        // Update mode uses its own extras: isUpdate, widgetID, and the current place's id and
        // name. It does not use EXTRA_APPWIDGET_ID.
        Intent update = new Intent(app(), WidgetConfigActivity.class).putExtra("isUpdate", true).putExtra("widgetID", id)
                .putExtra("updatePlaceID", "kansas-city-mo").putExtra("name", "Kansas City");
        // The result code is not checked here. Instead, the change must show in the place and
        // temperature awaited next.
        configure(update, "Wichita");
        await("weather of Wichita", () -> text(shadowOf(manager).getViewFor(id), R.id.widget_place).equals("Wichita")
                && text(shadowOf(manager).getViewFor(id), R.id.widget_temp).matches("-?\\d+\u00BA"));

        // Clicking the widget root must start the landing page with the widget's place. The
        // coordinates asserted are those the Wichita search selected.
        shadowOf(manager).getViewFor(id).findViewById(R.id.widget_root).performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(LandingPageActivity.class.getName(), open.getComponent().getClassName());
        // The default of false makes the check fail if the extra is missing. On the next lines,
        // the defaults of 0 and true do the same.
        assertTrue(open.getBooleanExtra("launchedFromWidget", false));
        assertEquals(37.6872, open.getDoubleExtra("widgetLocationLatitude", 0), 1e-3);
        assertEquals(-97.3301, open.getDoubleExtra("widgetLocationLongitude", 0), 1e-3);
        assertFalse(open.getBooleanExtra("widgetIsCurrentLocation", true));
        assertEquals("STD_FORECAST", open.getStringExtra("tab"));
        // Following the tap into the main screen, the STD_FORECAST tab must show a
        // ForecastViewFragment in content_frame.
        assertTrue(page(tap(open)) instanceof ForecastViewFragment);
    }

    /** The landing page that a tap opens, then the main screen it starts. */
    private static MobileMetActivity tap(Intent open) throws InterruptedException {
        // Earlier recorded starts are cleared, so the next started activity is the one the landing
        // page launches.
        shadowOf(app()).clearNextStartedActivities();
        Robolectric.buildActivity(LandingPageActivity.class, open).setup();
        // The intent that AppServer.nextStarted returns must target the main screen.
        Intent main = AppServer.nextStarted(app());
        assertEquals(MobileMetActivity.class.getName(), main.getComponent().getClassName());
        MobileMetActivity activity = Robolectric.buildActivity(MobileMetActivity.class, main).setup().get();
        // Idling lets work the main screen posted run before callers inspect its fragments.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private static Fragment page(MobileMetActivity activity) {
        // Returns null when no fragment is attached to content_frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void pushMessageNotifiesAndSetsAlertLocations() throws Exception {
        // A favourite with a known uuid lets the push payload name it in its locations list.
        BSLocationModel home = new BSLocationModel(new LatLng(38.9717, -95.2353), null, "Lawrence, KS", "Home");
        BSFavLocManager.getInstance().addLocation(home);
        // With the stored cookie at 4, the notification's intent is expected to carry 5, so each
        // push takes the next cookie value.
        app().getSharedPreferences("AlertConfiguration", Context.MODE_PRIVATE).edit().putInt("lastTabSwitchCookie", 4).commit();
        Bundle data = new Bundle();
        data.putString("message", "Tornado Warning for Home");
        data.putString("type", "std-web");
        data.putString("dataID", "7");
        data.putString("dataURL", "http://127.0.0.1:8086/feeds/news.xml");
        // locations is a JSON array string holding favourite uuids, here the one home location.
        data.putString("locations", "[\"" + home.getUuid() + "\"]");
        // onMessageReceived is called directly on a created service, with a RemoteMessage built
        // from the bundle.
        Robolectric.buildService(BSFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        await("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Tornado Warning for Home", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LandingPageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(5, open.getIntExtra("tabSwitchCookie", 0));
        // With type std-web, following the tap is expected to open WebViewActivity at the
        // message's dataURL.
        tap(open);
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8086/feeds/news.xml", web.getStringExtra("webview_activity_url_extra"));
        // The private alertLocations field of BaronForecast is read by reflection. It must hold
        // only the favourite named in locations, at that favourite's latitude.
        LatLng[] alert = ReflectionHelpers.getField(BaronForecast.getInstance(), "alertLocations");
        assertEquals(1, alert.length);
        assertEquals(38.9717, alert[0].latitude, 1e-6);

        // The saved locations cannot be read: the message still shows.
        app().getSharedPreferences("com.sybemex.forecastsdk.locations", Context.MODE_PRIVATE).edit().putString("favorites", "{").commit();
        // The malformed favorites value is saved first. Resetting loaded then makes the manager
        // read the preferences again on its next use.
        ReflectionHelpers.setField(BSFavLocManager.getInstance(), "loaded", false);
        // Earlier notifications are cleared, so the count of 1 covers only the second message.
        nm.cancelAll();
        Robolectric.buildService(BSFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        await("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
    }
}
