/*
 * Drives the radio screen under Robolectric and checks what playback shows in the player card, the
 * foreground notification and the sleep timer. setUp creates one RadioService and binds it to the
 * application, so the activity and the test use the same instance. Each test opens the screen with
 * openRadio, plays stations with tap or play, then reads the state back through card and
 * notificationText, which turn the views into short strings. Time moves only through wait, which
 * idles the main looper for a set span, so prepares, focus changes and timers finish at known
 * points. notificationTap hands the intent a notification button sends to the service by hand,
 * because the shadow application only records started services.
 */
package com.torvotia.radyo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.torvotia.radyo.activities.AutoSleepActivity;
import com.torvotia.radyo.activities.FilterActivity;
import com.torvotia.radyo.activities.RadioActivity;
import com.torvotia.radyo.fragments2.GenreListFragment;
import com.torvotia.radyo.fragments2.RadiosFragment;
import com.torvotia.radyo.vendor.radio.CountdownManager;
import com.torvotia.radyo.vendor.radio.MediaPlayerController;
import com.torvotia.radyo.vendor.radio.RadioService;
import com.torvotia.radyo.vendor.radio.VlcController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

import standin.StandInServer;

/** Play a station (card, notification, ads), share, sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class RadioPlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built again for every test in setUp; notification(), notificationTap and the assertions all
     * read this one service, the same instance the activity binds to.
     */
    private ServiceController<RadioService> service;

    @Before
    public void setUp() {
        Host.server();
        // Every test starts with libVLC loadable; the fallback test turns it off before the screen
        // opens.
        LibVLC.libraryLoads = true;
        // Clears the sleep timer that CountdownManager keeps statically, so a timer left by an
        // earlier test cannot fire or show here.
        CountdownManager.setTimer(null);
        // The host's part: every stream prepares in 0.5 s and lasts an hour; the service binds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 500));
        // Only created here; onStartCommand runs only when notificationTap replays an intent into
        // it.
        service = Robolectric.buildService(RadioService.class).create();
        // Makes bindService for RadioService return this service's binder, so the screen controls
        // the instance the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), service.get().onBind(null));
    }

    /**
     * Waits until the stations tab has laid-out rows, because tap only searches rows that are
     * already laid out.
     */
    private RadioActivity openRadio() {
        shadowOf(Host.launch()).clickMenuItem(R.id.radio);
        RadioActivity radio = Host.open(RadioActivity.class, Host.nextStarted()).get();
        Host.idleUntil("the stations", () -> list(radio, RadiosFragment.class).getChildCount() > 0);
        return radio;
    }

    /**
     * Returns the recycler of the first fragment of the given class; Activity.class never matches
     * a fragment, so for FilterActivity it falls back to the activity's own recycler.
     */
    private static RecyclerView list(FragmentActivity activity, Class<?> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.recycler);
        return activity.findViewById(R.id.recycler);
    }

    /** Taps the row showing the name (a station or a genre). */
    private static void tap(RecyclerView list, String name) {
        // Joins the station title and the genre title; text returns nothing for a view the row
        // lacks, so a row matches on whichever of the two it has.
        for (int i = 0; i < list.getChildCount(); i++)
            if ((text(list.getChildAt(i), R.id.textview_radio_title) + text(list.getChildAt(i), R.id.textview_genre_title)).equals(name)) {
                list.getChildAt(i).performClick();
                return;
            }
        // Only laid-out children are searched, so a name that is scrolled out of view also fails
        // here.
        throw new AssertionError(name + " not shown");
    }

    private static void play(RadioActivity radio, String station) {
        tap(list(radio, RadiosFragment.class), station);
        // One second is twice the 0.5 s prepare time set in setUp, so the stream is playing before
        // the caller asserts.
        wait(1000);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static void wait(int ms) {
        // Advances the main looper's clock and runs everything that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Name, status and button: "~" loading, ">" the play icon, "||" the pause icon. */
    private static String card(Activity activity) {
        View card = activity.findViewById(R.id.player_view);
        ImageView icon = card.findViewById(R.id.imageview_play_stop);
        // A hidden icon means loading; otherwise the drawable's resource id tells play from pause,
        // e.g. ic_play gives "Radyo Boğaz Duraklatıldı >".
        String button = icon.getVisibility() != View.VISIBLE ? "~" : shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_play ? ">" : "||";
        return text(card, R.id.textview_station) + " " + text(card, R.id.textview_station_status) + " " + button;
    }

    private View notification() {
        // Inflates the big content view of the last foreground notification into a new frame, so
        // its texts and buttons can be read and clicked like ordinary views.
        return shadowOf(service.get()).getLastForegroundNotification().bigContentView.apply(app, new FrameLayout(app));
    }

    private String notificationText() {
        return text(notification(), R.id.textview_big_n_title) + " " + text(notification(), R.id.textview_big_n_desc);
    }

    /** Taps a notification button; the host hands the intent it sends to the service. */
    private void notificationTap(int button) {
        while (shadowOf(app).getNextStartedService() != null) ;
        // The loop above drained older started-service intents, so the next one is the intent this
        // click sends; it is then run as a start command.
        notification().findViewById(button).performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        wait(1000);
    }

    @Test
    public void tappingAStationPlaysItInTheCardAndTheNotification() {
        RadioActivity radio = openRadio();
        // Opening the screen starts the service as well as binding it, which is what lets it
        // outlive its client later.
        assertEquals(RadioService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        tap(list(radio, RadiosFragment.class), "Radyo Boğaz");
        // Right after the tap the stream is still preparing, so the card shows the loading icon.
        assertEquals("Radyo Boğaz Yükleniyor… ~", card(radio));
        wait(1000);
        assertEquals("Radyo Boğaz Çalıyor ||", card(radio));
        assertEquals("Radyo Boğaz Çalıyor", notificationText());
    }

    @Test
    public void cardButtonPausesAndReplaysOnBothPlayers() throws Exception {
        RadioActivity radio = openRadio();
        View button = radio.findViewById(R.id.layout_play_stop);
        // Dalga Arabesk plays through VlcController, as the reflection below shows, so the loop
        // checks pause and replay on both kinds of player.
        for (String station : new String[] {"Radyo Boğaz", "Dalga Arabesk"}) {
            play(radio, station);
            button.performClick();
            wait(1000);
            assertEquals(station + " Duraklatıldı >", card(radio));
            assertFalse(service.get().isPlaying());
            button.performClick();
            wait(1000);
            assertEquals(station + " Çalıyor ||", card(radio));
        }
        // The button pauses libVLC itself, not only the card.
        button.performClick();
        wait(1000);
        // VlcController's mediaPlayer is private; it is read by reflection because only the libVLC
        // player shows whether playback really stopped.
        Field player = VlcController.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertFalse(((MediaPlayer) player.get(service.get().getController())).isPlaying());
    }

    @Test
    public void failuresHandVlcStationsToMediaPlayerThenTryTheAlternativeUrlThenShowError() {
        // With libVLC unable to load, the VLC station has to play through MediaPlayerController.
        LibVLC.libraryLoads = false;
        RadioActivity radio = openRadio();
        play(radio, "Dalga Arabesk");
        assertEquals("Dalga Arabesk Çalıyor ||", card(radio));
        assertTrue(service.get().getController() instanceof MediaPlayerController);

        // Only the main URL fails, so the alternative URL is tried and the station still plays.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://radio.example/hls/bogaz/playlist.m3u8"), new IOException("gone"));
        play(radio, "Radyo Boğaz");
        assertEquals("Radyo Boğaz Çalıyor ||", card(radio));

        // Now both URLs fail, so the card ends in the error status with the play icon and the
        // notification says the same.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://radio.example/hls/bogaz/low.m3u8"), new IOException("gone"));
        play(radio, "Radyo Boğaz");
        assertEquals("Radyo Boğaz Hata >", card(radio));
        assertEquals("Radyo Boğaz Hata", notificationText());
    }

    @Test
    public void notificationActionsWrapThroughShownStationsAndItsTapOpensTheStation() {
        RadioActivity radio = openRadio();
        play(radio, "Radyo Boğaz");
        // Prev from the first shown station wraps to the last one, Lale Amsterdam, and next wraps
        // back to Radyo Boğaz.
        notificationTap(R.id.imagebutton_big_n_prev);
        assertEquals("Lale Amsterdam Çalıyor ||", card(radio));
        notificationTap(R.id.imagebutton_big_n_next);
        assertEquals("Radyo Boğaz Çalıyor ||", card(radio));
        notificationTap(R.id.imagebutton_big_n_play);
        assertEquals("Radyo Boğaz Duraklatıldı", notificationText());
        // The second play tap resumes, so the reopened screen below finds the station playing.
        notificationTap(R.id.imagebutton_big_n_play);

        // The user leaves the radio screen, then taps the notification.
        radio.finish();
        // The content intent that the shadow PendingIntent saved; opening it must show the playing
        // station with no further tap.
        Intent tapped = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        RadioActivity reopened = Host.open(RadioActivity.class, tapped).get();
        Host.idleUntil("the station in the card", () -> card(reopened).equals("Radyo Boğaz Çalıyor ||"));

        // Close must stop playback, take the service out of the foreground and stop it.
        notificationTap(R.id.imagebutton_big_n_close);
        assertFalse(service.get().isPlaying());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void dueRadioAdIsShownBeforeTheStationPlaysInTheFilterScreen() throws Exception {
        JSONObject config = new JSONObject(StandInServer.data("config.json"));
        // With the radio interstitial active and view_item set to 1, the first play in the filter
        // screen shows no ad and the second shows one before the station plays.
        config.getJSONObject("ads").getJSONObject("ads_radio_inter").put("isActive", true).put("view_item", 1);
        StandInServer.override("config-host.example", "/tv/config.php", 200, config.toString());
        // shownCount is static, so it is reset to count only this test's ads.
        InterstitialAd.shownCount = 0;
        RadioActivity radio = openRadio();
        tap(list(radio, GenreListFragment.class), "Pop");
        FilterActivity filter = Host.open(FilterActivity.class, Host.nextStarted()).get();
        // Activity.class makes list fall back to FilterActivity's own recycler.
        tap(list(filter, Activity.class), "Anadolu FM");
        wait(1000);
        assertEquals(0, InterstitialAd.shownCount);
        tap(list(filter, Activity.class), "Radyo Boğaz");
        wait(1000);
        assertEquals(1, InterstitialAd.shownCount);
        assertEquals("Radyo Boğaz Çalıyor ||", card(filter));
    }

    @Test
    public void shareButtonSendsThePlayingStation() {
        RadioActivity radio = openRadio();
        play(radio, "Radyo Boğaz");
        radio.findViewById(R.id.imageview_player_share).performClick();
        // The share click starts a chooser, and the send intent itself travels in its
        // EXTRA_INTENT.
        Intent send = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Radyo Boğaz dinliyorum", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The typed-minutes dialog from the menu, confirmed with the minutes unless null. */
    private static AlertDialog sleepDialog(RadioActivity radio, String minutes) {
        radio.onOptionsItemSelected(new RoboMenuItem(R.id.sleep_minutes));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With null the dialog stays open, so the caller can press another button, as the Stop
        // test does with the neutral one.
        if (minutes != null) {
            ((EditText) shadowOf(dialog).getView()).setText(minutes);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the work queued by the positive click run before the caller asserts.
            Host.idle();
        }
        return dialog;
    }

    private Object sleepNotification() {
        // The tests treat the notification posted under id 345 as the sleep countdown's; null
        // means it was cancelled or never posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(345);
    }

    @Test
    public void typedMinutesSleepPausesPlaybackAndShowsHome() {
        RadioActivity radio = openRadio();
        play(radio, "Radyo Boğaz");
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Activity intents were drained above, so the home intent checked at the end is the only
        // one left; empty and non-numeric minutes set no timer.
        sleepDialog(radio, "");
        sleepDialog(radio, "x1");
        assertNull(new CountdownManager().getTimer());
        // One minute: a toast and the countdown notification appear; after 61 s of looper time
        // playback pauses, the notification goes and home is started.
        sleepDialog(radio, "1");
        assertEquals("Uyku modu açıldı", ShadowToast.getTextOfLatestToast());
        assertNotNull(sleepNotification());
        wait(61000);
        assertEquals("Radyo Boğaz Duraklatıldı >", card(radio));
        assertNull(sleepNotification());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void sleepDialogStopCancelsARunningTimer() {
        RadioActivity radio = openRadio();
        sleepDialog(radio, "5");
        // A second dialog while the timer runs offers the neutral button that cancels it.
        sleepDialog(radio, null).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle();
        assertNull(new CountdownManager().getTimer());
        assertEquals("Uyku modu kapatıldı", ShadowToast.getTextOfLatestToast());
        assertNull(sleepNotification());
    }

    @Test
    public void presetSleepTimeIsInMillisecondsAndSparesHomeWhenTheAppIsBehind() {
        RadioActivity radio = openRadio();
        play(radio, "Radyo Boğaz");
        while (shadowOf(app).getNextStartedActivity() != null) ;
        shadowOf(radio).clickMenuItem(R.id.sleep_presets);
        Intent request = Host.nextStarted();
        AutoSleepActivity presets = Host.open(AutoSleepActivity.class, request).get();
        shadowOf((ListView) presets.findViewById(R.id.listview)).performItemClick(0); // 15 minutes
        // Delivers the preset screen's result to the radio screen by hand, because Robolectric
        // does not pass results between activities.
        shadowOf(radio).receiveResult(request, shadowOf(presets).getResultCode(), shadowOf(presets).getResultIntent());
        assertNotNull(sleepNotification());

        // Reports this process as cached, so when the time runs out the timer must leave the home
        // screen alone.
        ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo();
        behind.pid = android.os.Process.myPid();
        behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(behind));
        // After 14 minutes the 15-minute preset has not yet run out; the extra 61 s passes the
        // mark, which only happens if the preset value is read as milliseconds.
        wait(14 * 60000);
        assertTrue(service.get().isPlaying());
        wait(61000);
        assertFalse(service.get().isPlaying());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void closingTheNotificationOrPickingAVlcStationWhileAStreamPreparesKeepsItFromStarting() throws Exception {
        RadioActivity radio = openRadio();
        // Tapped without waiting, so close arrives while the stream is still preparing and the
        // finished prepare must not start it.
        tap(list(radio, RadiosFragment.class), "Radyo Boğaz");
        notificationTap(R.id.imagebutton_big_n_close);
        assertFalse(service.get().isPlaying());

        // The station is picked again and, before its prepare ends, the VLC station is chosen; the
        // MediaPlayer read by reflection must stay stopped.
        tap(list(radio, RadiosFragment.class), "Radyo Boğaz");
        play(radio, "Dalga Arabesk");
        assertEquals("Dalga Arabesk Çalıyor ||", card(radio));
        Field controller = RadioService.class.getDeclaredField("mediaPlayerController");
        controller.setAccessible(true);
        assertFalse(((MediaPlayerController) controller.get(service.get())).isPlaying());
    }

    @Test
    public void startedServiceKeepsPlayingAfterItsClientUnbinds() {
        RadioActivity radio = openRadio();
        play(radio, "Radyo Boğaz");
        // Unbinding the only client must not stop a service that was also started.
        service.unbind();
        assertTrue(service.get().isPlaying());
        notificationTap(R.id.imagebutton_big_n_play);
        assertEquals("Radyo Boğaz Duraklatıldı", notificationText());
    }

    @Test
    public void playbackPausedByATransientFocusLossResumesOnTheGain() {
        RadioActivity radio = openRadio();
        for (String station : new String[] {"Radyo Boğaz", "Dalga Arabesk"}) {
            play(radio, station);
            // Takes the listener from the focus request made for this station, then sends it a
            // transient loss and a gain.
            AudioManager.OnAudioFocusChangeListener focus = shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
            wait(1000);
            assertEquals(station + " Duraklatıldı >", card(radio));
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            wait(1000);
            assertEquals(station + " Çalıyor ||", card(radio));
        }
    }
}
