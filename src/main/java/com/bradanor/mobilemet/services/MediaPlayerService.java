/*
 * Static helpers send intents to the service: play starts it in the foreground with the stream as
 * the intent's data, stop stops it, and volume stores the level in a static field and then sends a
 * volume intent. onStartCommand turns a play intent into the foreground notification and a fresh
 * MediaPlayer, applies the stored volume to the current player for any other intent, and stops the
 * service when no player exists. At most one player exists at a time, because each new stream
 * releases the previous one.
 */
package com.bradanor.mobilemet.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bradanor.mobilemet.R;
import com.sybemex.forecastsdk.utils.Logger;

/**
 * Plays an audio stream in the foreground, with a notification of the given title and subtitle
 * (the app name when the title is null). The volume (0..1) is kept for the next stream too.
 * The service stops when stopped, when the stream ends, or when it fails.
 */
public class MediaPlayerService extends Service {

    private static final String TAG = "MediaPlayerService";
    private static final String ACTION_PLAY = "play";
    private static final String ACTION_VOLUME = "volume";
    private static final String CHANNEL_ID = "channel-media";
    private static final int NOTIFICATION_ID = 28194;

    /**
     * Static, so it can be set before the service exists and is still there when the next stream
     * starts; both channels get the same level.
     */
    private static float volume = 1f;
    private MediaPlayer player;

    public static void play(Context context, Uri stream, String notifyTitle, String notifySubtitle) {
        Intent intent = new Intent(context, MediaPlayerService.class).setAction(ACTION_PLAY).setData(stream)
                .putExtra("title", notifyTitle).putExtra("subtitle", notifySubtitle);
        // A foreground start requires the service to call startForeground soon after;
        // onStartCommand does so first for play intents.
        ContextCompat.startForegroundService(context, intent);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, MediaPlayerService.class));
    }

    public static void volume(Context context, float volume) {
        MediaPlayerService.volume = volume;
        // With no player the volume intent just starts the service and it stops itself again, but
        // the stored level still applies to the next stream.
        context.startService(new Intent(context, MediaPlayerService.class).setAction(ACTION_VOLUME));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            startForeground(NOTIFICATION_ID, notification(intent.getStringExtra("title"), intent.getStringExtra("subtitle")));
            start(intent.getData());
        } else if (player != null) {
            player.setVolume(volume, volume);
        } else {
            // stopSelf(startId) stops only if no later start is pending, so a play sent meanwhile
            // is not cut off.
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void start(Uri stream) {
        // A play while a stream is running replaces it rather than adding a second player.
        release();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setVolume(volume, volume);
        // prepareAsync returns at once; playback begins only when preparation ends, through this
        // listener.
        player.setOnPreparedListener(MediaPlayer::start);
        player.setOnCompletionListener(mp -> stopSelf());
        // Returning true marks the error as handled, so the completion listener does not run as
        // well.
        player.setOnErrorListener((mp, what, extra) -> {
            Logger.dLog(TAG, "stream error " + what + "/" + extra, this);
            stopSelf();
            return true;
        });
        try {
            player.setDataSource(this, stream);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.dLog(TAG, "cannot play " + stream + ": " + e, this);
            stopSelf();
        }
    }

    private Notification notification(String title, String subtitle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O; creating it again with the same id on each play
            // does not add a second one.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Media", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title != null ? title : getString(R.string.app_name))
                .setContentText(subtitle)
                .setOngoing(true)
                .build();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
