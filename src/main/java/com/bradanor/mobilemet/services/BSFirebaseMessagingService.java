/*
 * Turns Firebase data messages into tappable notifications that deep-link into the landing
 * activity, and hands new push tokens to the forecast SDK. Each message's fields are read from the
 * data map with fallback values. The service makes sure the device and favorite-location managers
 * are loaded, then runs one completion handler, either after the favorite load or at once. That
 * handler maps the message's location ids to saved locations and passes their coordinates to the
 * SDK as alert locations. It then marks the app as started from a push, builds an intent whose
 * extras pick a tab, and posts a notification on a high-importance channel.
 */
package com.bradanor.mobilemet.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BaseLocationModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BSFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Used both to create the channel and to build the notification, which keeps the two on one
     * channel.
     */
    String channelId = "channel-baron";
    String channelName = "Channel Baron";


    /**
     * Resolves the label resource from the application info; it becomes the notification title.
     */
    public static String getApplicationName(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Each field falls back when the map or key is missing: empty text for message and
        // locations, placeholder strings for type, id and URL.
        final String message = (remoteMessage.getData()!=null && remoteMessage.getData().get("message")!=null) ? remoteMessage.getData().get("message").toString():"";
        String type = (remoteMessage.getData()!=null && remoteMessage.getData().get("type")!=null)?remoteMessage.getData().get("type").toString():"Type Not Present";
        String dataId = (remoteMessage.getData()!=null && remoteMessage.getData().get("dataID")!=null)?remoteMessage.getData().get("dataID").toString():"Data ID Not Present";
        String dataUrl = (remoteMessage.getData()!=null && remoteMessage.getData().get("dataURL")!=null)?remoteMessage.getData().get("dataURL").toString():"Dat URL Not Present";
        final String locationsJson = (remoteMessage.getData()!=null && remoteMessage.getData().get("locations")!=null)?remoteMessage.getData().get("locations").toString():"";
        String soundId = (remoteMessage.getData()!=null && remoteMessage.getData().get("sound")!=null)?remoteMessage.getData().get("sound").toString():null;

        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.test);

        final Gson gson = new Gson();
        final Type stringArrayType = new TypeToken<String[]>(){}.getType();

        final Context context = getApplicationContext();
        final SybeMexApplication app = SybeMexApplication.getInstance();

        // Both outcomes of the favorite load reach onSuccess, so the notification is posted either
        // way.
        final CompletionHandler completionHandler = new CompletionHandler() {
            @Override
            public void onSuccess() {
                BaseLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(true, false,false);

                // An empty locations field makes Gson return null, which the check below treats as
                // no ids.
                String[] locationIds = gson.fromJson(locationsJson, stringArrayType);
                List<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
                int i;
                List<BaseLocationModel> alertLocations = new ArrayList<>();
                Logger.iLog("LandingPage", "IntentReceiever: number of locations = " + locations.size(), getApplicationContext());

                // Each id is matched against the device location first; only otherwise is the
                // saved list scanned, and every entry with that uuid is added. Example: ids [A,
                // B], where A is the device and B appears twice in the list, give three alert
                // locations.
                if (locationIds != null) {
                    for (i = 0; i < locationIds.length; i++) {
                        String locationId = locationIds[i];
                        if (deviceLocation != null && locationId.equals(deviceLocation.getUuid())) {
                            alertLocations.add(deviceLocation);
                        } else {
                            int c;
                            for (c = 0; c < locations.size(); c++) {
                                BSLocationModel location = locations.get(c);
                                if (location != null && locationId.equals(location.getUuid())) {
                                    alertLocations.add(location);
                                }
                            }
                        }
                    }
                }

                // Coordinates keep the order of alertLocations; when no id matched, the SDK's
                // alert locations are left as they were.
                if (!alertLocations.isEmpty()) {
                    LatLng latLngLocations[] = new LatLng[alertLocations.size()];
                    for (int k = 0; k < alertLocations.size(); k++) {
                        latLngLocations[k] = ((BSLocationModel) alertLocations.get(k)).getCoordinate();
                    }
                    // Set the alert locations in the SDK
                    BaronForecast.getInstance().setAlertLocations(latLngLocations);
                }

                if (app != null) {
                    app.notifyPushNotificationHandler();
                }
                SybeMexApplication.getInstance().startingFromPush = true;
                Logger.iLog("LandingPage", "startingFromPush = " + SybeMexApplication.getInstance().startingFromPush, getApplicationContext());

                SharedPreferences prefs = context.getSharedPreferences("AlertConfiguration", Context.MODE_PRIVATE);
                // The counter defaults to 0 when absent and is incremented before going into the
                // intent. Example: a stored 7 is sent as 8.
                int tabSwitchCookie = prefs.getInt("lastTabSwitchCookie", 0);

                Intent pushIntent = new Intent(context, LandingPageActivity.class);
                pushIntent.putExtra("deepLink", true);
                // setFlags replaces every intent flag with FLAG_ACTIVITY_CLEAR_TASK.
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Web, RSS and external web all open the web tab with id and URL, and Twitter gets
                // only the URL. Any other value, including the missing-type placeholder, falls
                // back to the map tab.
                switch(type){
                    case "std-map": {
                        pushIntent.putExtra("tab", TabController.TabType.STD_MAP.toString());
                        break;
                    }
                    case "std-forecast": {
                        pushIntent.putExtra("tab", TabController.TabType.STD_FORECAST.toString());
                        break;
                    }
                    case "std-twitter" : {
                        pushIntent.putExtra("tab", TabController.TabType.STD_TWITTER.toString());
                        pushIntent.putExtra("dataURL", dataUrl);
                        break;
                    }
                    case "std-tiles": {
                        pushIntent.putExtra("tab", TabController.TabType.STD_TILES.toString());
                        break;
                    }
                    case "std-web":
                    case "std-rss":
                    case "std-ext-web": {
                        pushIntent.putExtra("tab", TabController.TabType.STD_WEB.toString());
                        pushIntent.putExtra("dataID", dataId);
                        pushIntent.putExtra("dataURL", dataUrl);
                        break;
                    }
                    case "std-rss-article": {
                        pushIntent.putExtra("tab", TabController.TabType.STD_RSS_ARTICLE.toString());
                        pushIntent.putExtra("dataID", dataId);
                        pushIntent.putExtra("dataURL", dataUrl);
                        break;
                    }
                    case "std-ugc": {
                        pushIntent.putExtra("tab", TabController.TabType.STD_UGC.toString());
                        break;
                    }
                    default:
                        pushIntent.putExtra("tab", TabController.TabType.STD_MAP.toString());
                        break;
                }
                tabSwitchCookie++;
                pushIntent.putExtra("tabSwitchCookie", tabSwitchCookie);
                pushIntent.putExtra("openedFromPush", true);

                // nextInt(9999) yields 0 to 9998, so codes run 1 to 9999. Different codes give
                // each notification its own PendingIntent. Two messages drawing the same code
                // share one, and FLAG_UPDATE_CURRENT gives it the later extras.
                int requestCode = new Random().nextInt(9999) + 1;
                int flags = 0;
                // FLAG_IMMUTABLE exists from API 23; earlier versions pass only
                // FLAG_UPDATE_CURRENT.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){ flags = PendingIntent.FLAG_IMMUTABLE; }
                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        requestCode,
                        pushIntent,
                        flags | PendingIntent.FLAG_UPDATE_CURRENT
                );

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // Channels exist from Android O. Creating one again for each message leaves an
                // existing channel's importance, lights and vibration as first set; only name and
                // description are updated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(
                            channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build();

                    mChannel.setDescription("Channel description");
                    mChannel.enableLights(true);
                    mChannel.setLightColor(ContextCompat.getColor(context, R.color.ledColor));
                    // Milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
                    mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    mChannel.enableVibration(true);

                    notificationManager.createNotificationChannel(mChannel);
                }

                // Posted under a fixed id, so each new message replaces the previous notification
                // instead of adding another. Tapping sends contentIntent and auto-cancel removes
                // it.
                Notification notification = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.lollipop_notification)
                        .setSound(defaultSoundUri)
                        .setContentTitle(getApplicationName(context))
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .build();

                // These LED fields apply before Android O, where the channel's light settings take
                // over: 300 ms on, 1000 ms off.
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.ledARGB = context.getResources().getColor(R.color.ledColor);
                notification.ledOnMS = 300;
                notification.ledOffMS = 1000;

                // Post the notification built above
                notificationManager.notify(28193, notification);
            }

            @Override
            public void onFailure(Throwable e) {
                // the saved locations could not be read: the message is still shown
                onSuccess();
            }
        };

        // Only the favorite-location load is waited on through the handler; the device manager's
        // load is started with no callback.
        if (!BSDeviceManager.getInstance().hasLoaded()) {
            BSDeviceManager.getInstance().load();
        }

        if (!BSFavLocManager.getInstance().hasLoaded()) {
            Logger.iLog("BSFavLocManager", "Load called from BSFirebaseMessagingService", getApplicationContext());
            BSFavLocManager.getInstance().load(completionHandler);

        } else {
            Logger.iLog("BSFavLocManager", "BSFirebaseMessagingService Already Loaded", getApplicationContext());
            // If already loaded then handle it immediately
            completionHandler.onSuccess();
        }
    }

    /**
     * Runs when Firebase issues a new token; the SDK receives it before ping is called.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Logger.iLog("BaronWx:Push", "onNewToken: " + token, getApplicationContext());
        BaronForecast.getInstance().setDeviceToken(token);
        BaronForecast.getInstance().ping();
    }
}
