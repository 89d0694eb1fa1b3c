// Stand-in for the Cast Companion Library 1.x VideoCastNotificationService (the library is not
// served): while VideoCastManager runs it, a notification names the media on the cast device. A
// tap opens the app's cast screen (the manager's target activity); its actions play/pause and stop
// casting through VideoIntentReceiver.
package com.google.sample.castcompanionlibrary.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.remotecontrol.VideoIntentReceiver;

public class VideoCastNotificationService extends Service {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "cast";
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Shows (or refreshes) the notification for the media the manager has loaded. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VideoCastManager manager = VideoCastManager.getInstance();
        MediaInfo media;
        try {
            media = manager.getRemoteMediaInformation();
        } catch (Exception e) {
            media = null;
        }
        if (media == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        NotificationManager notifications = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifications.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Cast", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent target = new Intent(this, manager.getTargetActivity()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The play/pause action always shows the pause icon and no artwork appears, unlike the
        // library's notification, which shows the media image and switches the action icon with
        // the playback state; here the text changes only when the manager starts the service
        // again.
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(media.getMetadata() != null ? media.getMetadata().getString(MediaMetadata.KEY_TITLE) : null)
                .setContentText("Casting to " + manager.getDeviceName())
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, target, FLAGS))
                .addAction(android.R.drawable.ic_media_pause, "Play/Pause", action(VideoIntentReceiver.ACTION_TOGGLE_PLAYBACK))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop", action(VideoIntentReceiver.ACTION_STOP));
        notifications.notify(NOTIFICATION_ID, builder.build());
        return START_NOT_STICKY;
    }

    private PendingIntent action(String action) {
        Intent intent = new Intent(this, VideoIntentReceiver.class).setAction(action);
        return PendingIntent.getBroadcast(this, 0, intent, FLAGS);
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }
}
