/*
 * Runs an Android service whose behaviour depends on the intent action. The start action, given a
 * notification config bundle, turns the service into a foreground service with an ongoing
 * notification. The stop action stops the service. On Android O and later, a notification channel
 * is created from the bundle's channelId before the notification is built. Each start command is
 * first passed to PushAutoTrackHelper. The service cannot be bound.
 */
package com.obnonia.foregroundservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.obnonia.R;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

/** A foreground service started by an intent. */
public class VIForegroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Reads the "id", "channelId" and "title" keys from the config bundle. A bundle without "id"
     * is ignored, and START_NOT_STICKY is still returned.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("com.obnonia.foregroundservice.service_start")) {
                try {
                    if (intent.getExtras() != null
                            && intent.getExtras().containsKey("com.obnonia.foregroundservice.notif_config")) {
                        Bundle cfgData = intent.getExtras().getBundle("com.obnonia.foregroundservice.notif_config");
                        if (cfgData != null && cfgData.containsKey("id")) {
                            // Notification channels exist only from API 26. Below that level an
                            // empty channel id is passed, and NotificationCompat ignores it.
                            String CHANNEL_ID = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? createNotificationChannel(cfgData.getString("channelId"), "ForegroundService") : "";
                            Notification notification =
                                    new NotificationCompat.Builder(this, CHANNEL_ID)
                                            .setOngoing(true)
                                            .setContentTitle(cfgData.getString("title"))
                                            .setSmallIcon(R.drawable.ic_notification)
                                            .setPriority(NotificationCompat.PRIORITY_MAX)
                                            .setCategory(Notification.CATEGORY_SERVICE)
                                            .build();

                            // The id is read as a double and cast to int, so 3.0 becomes 3.
                            // Bundle.getDouble returns 0.0 for a value of another type, and
                            // Android requires a non-zero foreground notification id.
                            startForeground((int) cfgData.getDouble("id"), notification);
                        }
                    }
                } catch (Exception err) {
                    throw err;
                }
            } else if (action.equals("com.obnonia.foregroundservice.service_stop")) {
                stopSelf();
            }
        }
        // If the system kills the service, it is not recreated unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }

    /**
     * Must only run on API 26 or later, where NotificationChannel exists; onStartCommand checks
     * this before calling. The channel is created with IMPORTANCE_NONE. The given id is returned
     * unchanged so the caller can pass it to the notification builder.
     */
    public final String createNotificationChannel(String channelId, String channelName) {
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }
}
