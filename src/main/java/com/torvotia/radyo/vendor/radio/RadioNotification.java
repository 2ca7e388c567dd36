/*
 * Keeps the radio service's ongoing media notification in step with playback callbacks. Each
 * callback records the state as a string resource id, and sometimes the station or now-playing
 * text. showForeground then rebuilds both custom layouts, attaches the open-activity intent and
 * the service action buttons, loads the logo through Picasso, and hands the result to
 * startForeground under one fixed id. The state id does double duty: it chooses the button icon
 * and spinner, and it is shown as the description when no metadata is held. A station must arrive
 * through onLoading before other callbacks can show anything, since both layouts read its name.
 */
package com.torvotia.radyo.vendor.radio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.RadioActivity;
import com.torvotia.radyo.cache.ConfigUtils;
import com.torvotia.radyo.models.Station;
import com.squareup.picasso.Picasso;

public class RadioNotification implements RadioService.PlayerStateListener {

    /**
     * A fixed id, so every rebuild replaces the same notification instead of posting another.
     */
    private static final int NOTIFICATION_REMOTE_ID = 1987;

    /**
     * One builder is reused; each build overwrites the icon, time, intent and both content views.
     */
    private final NotificationCompat.Builder builder;
    private RadioService service;

    private Notification notification;

    /**
     * Set by buildLargeViews and buildSmallViews, and read by refreshNotification so the image
     * loads target the views just built.
     */
    private RemoteViews largeViews;
    private RemoteViews smallViews;
    private Station station;
    /**
     * Now-playing text; when it is non-null it replaces the state text in both layouts.
     */
    private String metadata = null;
    /**
     * A string resource id used as the state: loading, status_playing, status_paused or
     * status_error.
     */
    private int state = R.string.loading;

    public RadioNotification(RadioService radioService) {
        this.service = radioService;
        // This channel id must match the one createChannel registers on Android O and later.
        builder = new NotificationCompat.Builder(service, "channel.radyo");
    }

    private void refreshNotification(int state) {
        this.notification = buildNotification(state);

        // The images load after the notification is built because Picasso needs the finished
        // Notification and its id to post it again with the loaded bitmap.
        loadImages(largeViews, R.id.imageview_big_n_logo, notification);
        loadImages(smallViews, R.id.imageview_small_n_logo, notification);

    }

    private Notification buildNotification(int state) {
        Intent notificationIntent = new Intent(service, RadioActivity.class);

        if (station != null) {
            notificationIntent.putExtra("id", station.getId());
        }

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // open fresh activity

        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of a single pending intent,
        // so the id extra follows the latest station.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews bigViews = buildLargeViews(state);
        RemoteViews smallViews = buildSmallViews(state);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        // Maximum priority and ongoing status keep the player notification prominent and stop it
        // being swiped away.
        return builder.setSmallIcon(R.drawable.icon_play)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setCustomBigContentView(bigViews)
                .setCustomContentView(smallViews)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .build();
    }


    private PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(service, RadioService.class);
        intent.setAction(action);
        // All action intents share request code 0 but differ in action, so each button still gets
        // its own PendingIntent.
        return PendingIntent.getService(service, 0, intent, 0);
    }

    private RemoteViews buildLargeViews(int state) {
        // A new RemoteViews is built on each call, so no setting from the previous state carries
        // over.
        largeViews = new RemoteViews(service.getPackageName(), R.layout.layout_notification_large);
        applyLargeIcons(largeViews, state);
        setLargeClickIntents(largeViews);
        bindLargeText(largeViews, state);
        return largeViews;
    }

    private RemoteViews buildSmallViews(int state) {
        smallViews = new RemoteViews(service.getPackageName(), R.layout.layout_notification_small);
        applySmallIcons(smallViews, state);
        setSmallClickIntents(smallViews);
        bindSmallText(smallViews, state);
        return smallViews;
    }

    private void bindLargeText(RemoteViews bigViews, int state) {
        // station must already be set; if it is null this line throws, and showForeground catches
        // the exception and shows a toast instead of the notification.
        bigViews.setTextViewText(R.id.textview_big_n_title, station.getName());
        // Metadata takes priority over the state text; onError, a pause and onPlaybackStopped
        // clear it so the state text returns.
        bigViews.setTextViewText(R.id.textview_big_n_desc, metadata != null ? metadata : service.getString(state));
        updatePlayButton(bigViews, R.id.imagebutton_big_n_play, R.id.progressbar_big_n, state);
    }

    private void bindSmallText(RemoteViews smallViews, int state) {
        smallViews.setTextViewText(R.id.textview_small_n_title, station.getName());
        smallViews.setTextViewText(R.id.textview_small_n_desc, metadata != null ? metadata : service.getString(state));
        updatePlayButton(smallViews, R.id.imagebutton_small_n_playpause, R.id.progressbar_small_n, state);
    }

    /**
     * This runs after the apply*Icons methods and overrides their play icon. Loading hides the
     * button and shows the spinner, playing shows a pause icon, and any other state, such as
     * paused or error, shows a play icon.
     */
    private void updatePlayButton(RemoteViews remoteViews, int btPlay, int progressBar, int state) {
        if (state == R.string.loading) {
            remoteViews.setViewVisibility(btPlay, View.GONE);
            remoteViews.setViewVisibility(progressBar, View.VISIBLE);
        } else if (state == R.string.status_playing) {
            remoteViews.setViewVisibility(progressBar, View.GONE);
            remoteViews.setImageViewResource(btPlay, isPreLollipop() ? R.drawable.icon_pause : R.drawable.ic_pause_notif);
            remoteViews.setViewVisibility(btPlay, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(progressBar, View.GONE);
            remoteViews.setImageViewResource(btPlay, isPreLollipop() ? R.drawable.icon_play_big : R.drawable.ic_play_notif);
            remoteViews.setViewVisibility(btPlay, View.VISIBLE);
        }
    }


    private void loadImages(RemoteViews remoteViews, int viewId, Notification notification) {

        // The launcher icon is loaded first. A second load into the same view then picks the
        // station thumbnail for premium users or a generic radio image for everyone else.
        Picasso.with(service)
                .load(R.mipmap.ic_launcher)
                .into(remoteViews, viewId, getNotificationId(), notification);

        // A failure while choosing the second image is printed and does not stop the notification
        // from being shown.
        try {
            if (ConfigUtils.isPremiumUser(service)) {
                Picasso.with(service)
                        .load(station.getThumb())
                        .into(remoteViews, viewId, getNotificationId(), notification);
            } else {
                Picasso.with(service)
                        .load(R.drawable.image_radio)
                        .into(remoteViews, viewId, getNotificationId(), notification);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLargeClickIntents(RemoteViews remoteViews) {
        // Each button sends its action string to RadioService as a service intent; the small
        // layout carries only play/pause and close.
        remoteViews.setOnClickPendingIntent(R.id.imagebutton_big_n_close, createActionIntent("action.stop"));
        remoteViews.setOnClickPendingIntent(R.id.imagebutton_big_n_prev, createActionIntent("action.prev"));
        remoteViews.setOnClickPendingIntent(R.id.imagebutton_big_n_next, createActionIntent("action.next"));
        remoteViews.setOnClickPendingIntent(R.id.imagebutton_big_n_play, createActionIntent("action.play.pause"));
    }


    private void setSmallClickIntents(RemoteViews remoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.imagebutton_small_n_playpause, createActionIntent("action.play.pause"));
        remoteViews.setOnClickPendingIntent(R.id.imagebutton_small_n_close, createActionIntent("action.stop"));

    }

    private void applyLargeIcons(RemoteViews remoteViews, int state) {

        // Before Lollipop the legacy icon set is used; both branches show a pause icon only while
        // playing.
        if (isPreLollipop()) {
            applyLargeIconsLegacy(remoteViews, state);
            return;
        }

        remoteViews.setImageViewResource(R.id.imagebutton_big_n_close, R.drawable.ic_close_black_24dp);
        remoteViews.setImageViewResource(R.id.imagebutton_big_n_next, R.drawable.ic_next);
        remoteViews.setImageViewResource(R.id.imagebutton_big_n_prev, R.drawable.ic_prev);

        remoteViews.setImageViewResource(R.id.imagebutton_big_n_play,
                state == R.string.status_playing ? R.drawable.ic_pause_notif : R.drawable.ic_play_notif);

        // An indeterminate spinner; updatePlayButton decides afterwards whether it is visible.
        remoteViews.setProgressBar(R.id.progressbar_big_n, 0, 0, true);
    }

    private boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    private void applyLargeIconsLegacy(RemoteViews remoteViews, int state) {
        remoteViews.setImageViewResource(R.id.imagebutton_big_n_close, R.drawable.icon_close);
        remoteViews.setImageViewResource(R.id.imagebutton_big_n_next, R.drawable.icon_next);
        remoteViews.setImageViewResource(R.id.imagebutton_big_n_prev, R.drawable.icon_prev);

        if (state == R.string.status_playing) {
            remoteViews.setImageViewResource(R.id.imagebutton_big_n_play, R.drawable.icon_pause);
        } else {
            remoteViews.setImageViewResource(R.id.imagebutton_big_n_play, R.drawable.icon_play_big);
        }

        remoteViews.setProgressBar(R.id.progressbar_big_n, 0, 0, true);

    }

    private void applySmallIcons(RemoteViews smallViews, int state) {

        if (isPreLollipop()) {
            applySmallIconsLegacy(smallViews, state);
            return;
        }

        smallViews.setImageViewResource(R.id.imagebutton_small_n_close, R.drawable.ic_close_black_24dp);
        smallViews.setImageViewResource(R.id.imagebutton_small_n_playpause,
                state == R.string.status_playing ? R.drawable.ic_pause_notif : R.drawable.ic_play_notif);

        smallViews.setProgressBar(R.id.progressbar_small_n, 0, 0, true);

    }

    private void applySmallIconsLegacy(RemoteViews smallViews, int state) {
        smallViews.setImageViewResource(R.id.imagebutton_small_n_close, R.drawable.icon_close);
        smallViews.setImageViewResource(R.id.imagebutton_small_n_playpause,
                state == R.string.status_playing ? R.drawable.icon_pause : R.drawable.icon_play_big);
        smallViews.setProgressBar(R.id.progressbar_small_n, 0, 0, true);

    }

    /**
     * Every state change rebuilds the whole notification and calls startForeground again with the
     * same id, which updates what is shown.
     */
    private void showForeground(int state) {

        try {
            refreshNotification(state);

            // The channel has to exist before startForeground on Android O and later; creating it
            // again on later calls leaves the existing channel in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel();
            }

            service.startForeground(getNotificationId(), notification);

        } catch (Throwable throwable) {
            Toast.makeText(service, "Unable to start foreground player view", Toast.LENGTH_SHORT).show();
            throwable.printStackTrace();
        }
    }

    private void createChannel() {

        if (service == null) {
            return;
        }

        // Low importance keeps the ongoing notification silent.
        NotificationChannel mChannel = new NotificationChannel("channel.radyo", "Radyo", NotificationManager.IMPORTANCE_LOW);

        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onPrepared() {
        // The state is stored before the station check, so a later metadata rebuild still uses
        // playing.
        state = R.string.status_playing;
        RadioLog.logError("NotificationHelper", "ON PREPARED");

        //not playing station any more
        if (station == null) {
            return;
        }

        showForeground(R.string.status_playing);
    }

    @Override
    public void onLoading(Station station) {
        state = R.string.loading;
        RadioLog.logError("NotificationHelper", "ON LOADING");
        // The only place the station is set, so this callback has to come first for the other
        // callbacks to show anything.
        this.station = station;
        showForeground(R.string.loading);
    }

    @Override
    public void onError(String message) {
        state = R.string.status_error;
        RadioLog.logError("NotificationHelper", "ON ERROR");
        metadata = null;
        Toast.makeText(service, "Error while starting foregroung", Toast.LENGTH_SHORT).show();
        showForeground(R.string.status_error);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        RadioLog.logError("NotificationHelper", "ON PAUSE_RESUME PLAYING: " + playing);
        this.state = playing ? R.string.status_playing : R.string.status_paused;

        if (playing == false) {
            //on pause we loose current metadata
            metadata = null;
        }

        showForeground(state);
    }

    @Override
    public void onMetadata(String meta) {
        RadioLog.logError("NotificationHelper", "ON METADATA: " + meta);

        this.metadata = meta;

        // A null meta clears the stored text without a rebuild, so the old text stays on screen
        // until the next state change.
        if (metadata != null) {
            showForeground(state);
        }
    }

    public int getNotificationId() {
        return NOTIFICATION_REMOTE_ID;
    }

    @Override
    public void onPlaybackStopped() {
        // Resets the stored state and text only; the notification is neither rebuilt nor removed
        // here, so the next rebuild starts from paused with no metadata.
        RadioLog.logError("NotificationHelper", "ON PLAYBACK STOP");
        metadata = null;
        state = R.string.status_paused;
    }
}
