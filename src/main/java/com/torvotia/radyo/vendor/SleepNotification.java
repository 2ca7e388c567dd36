/*
 * Shows and removes an ongoing sleep-mode notification under one fixed id, so a repeated show
 * replaces it and a cancel removes only it. Failures are printed and swallowed, so callers never
 * see an exception.
 */
package com.torvotia.radyo.vendor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.torvotia.radyo.R;

public class SleepNotification {

    private static final int SLEEP_NOTIFICATION_ID = 345;

    public static void showNotification(Context context) {
        try {
            // On Android 8 and later, the notification appears only if a channel with this id has
            // been created. setOngoing stops the user from swiping it away, so it stays until
            // cancelNotification removes it.
            Notification notification = new NotificationCompat.Builder(context, "SLEEP_CHANNEL_ID")
                   .setContentTitle(context.getString(R.string.app_name))
                   .setTicker(context.getString(R.string.sleep_mode))
                   .setContentText(context.getString(R.string.sleep_mode))
                   .setSmallIcon(R.mipmap.ic_launcher)
                   .setOngoing(true)
                   .build();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A null manager throws here, and the catch block below handles it.
            manager.notify(SLEEP_NOTIFICATION_ID, notification);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void cancelNotification(Context context) {
        try {
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Only the sleep notification: the app's other notifications stay.
                manager.cancel(SLEEP_NOTIFICATION_ID);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
