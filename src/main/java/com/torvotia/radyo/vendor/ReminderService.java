/*
 * Posts a reminder notification built from the extras of the intent that starts the service.
 * Tapping the notification opens MainActivity with the channel id under "reminder.run.channel".
 * onStartCommand reads the channel id, title and message, and calls showReminder only when a
 * channel and a non-empty title are present.
 */
package com.torvotia.radyo.vendor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.MainActivity;

public class ReminderService extends Service{
    private void showReminder(String title, String userMessage, int channel){
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "CHANNEL_REMINDER");
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("reminder.run.channel", channel);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = builder.setSmallIcon(R.drawable.icon_play)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setLights(Color.parseColor("#4CAF50"), 500, 500)
                .setContentTitle("Canlı TV Hatırlatma")
                .setContentText("Hatırlatma: " + userMessage + " / " + title)
                .build();

        if(notificationManager != null){
            // The fixed id 154 makes each reminder replace the previous one instead of stacking.
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras, so a tap opens the latest channel.
            notificationManager.notify(154, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These defaults let a null intent fall through without a notification, because channel -1
        // and an empty title fail the check below. A missing title extra gives null, which that
        // check also rejects.
        int channel = -1;
        String title = "";
        String userMessage = "";
        if(intent != null){
            channel = intent.getIntExtra("reminder.channel.id", -1);
            title = intent.getStringExtra("reminder.channel.title");
            userMessage = intent.getStringExtra("reminder.user.message");
        }
        if(title != null && !title.isEmpty() && channel != -1) {
            showReminder(title, userMessage, channel);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
