/*
 * Drives MainActivity through Robolectric against canned server answers, with a config whose
 * isRahim flag is switched to true to put the app in schedule mode. In that mode there is an
 * on-air tab and a schedule-channel tab, and a row of the channel tab opens TimeLineActivity. The
 * reminder tests open the first drawer item and fill in its dialog, then follow the scheduled
 * alarm into ReminderService, its notification, and the PlayerActivity start that a tap on it
 * causes. The helpers scroll a list until a row is laid out before reading it, read a
 * StatefulLayout's message, and decode the channel carried by the next PlayerActivity start.
 */
package com.torvotia.radyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.onesignal.OneSignal;
import com.torvotia.radyo.activities.MainActivity;
import com.torvotia.radyo.activities.PlayerActivity;
import com.torvotia.radyo.activities.SplashActivity;
import com.torvotia.radyo.activities.TimeLineActivity;
import com.torvotia.radyo.models.Channel;
import com.torvotia.radyo.vendor.ReminderService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Reminders and push-opened channels, schedule mode, a schedule channel's programmes. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleReminderTest {

    /**
     * Runs before every test, and clears the interstitial counter so that each test counts shown
     * interstitials from zero.
     */
    @Before
    public void setUp() {
        Host.server();
        InterstitialAd.shownCount = 0;
    }

    /** MainActivity in schedule mode (config isRahim true), once both tabs have their views. */
    private static MainActivity scheduleLaunch() {
        // Only the schedule-mode flag in the config.json fixture is flipped. The replace needs the
        // exact text "isRahim":false, so if the fixture's spacing changed, the app would stay in
        // normal mode.
        StandInServer.override("config-host.example", "/tv/config.php", 200,
                StandInServer.data("config.json").replace("\"isRahim\":false", "\"isRahim\":true"));
        MainActivity main = Host.launch();
        // The wait needs both ids, because waiting for only one could hand callers a screen on
        // which the other tab's view is still null.
        Host.idleUntil("the schedule tabs", () -> main.findViewById(R.id.stateful) != null && main.findViewById(R.id.recycler_streaming) != null);
        return main;
    }

    /**
     * Scrolls first because a RecyclerView lays out only rows on screen, and findViewByPosition
     * returns null for an off-screen position. The wait covers the layout pass that follows the
     * scroll. The view found with the given id must be a TextView.
     */
    private static String text(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        Host.idleUntil("row " + position, () -> list.getLayoutManager().findViewByPosition(position) != null);
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    /** The StatefulLayout's message, or null while its content is shown. */
    private static String state(View stateful) {
        // The StatefulLayout's first child is read as the state view, and that view's first child
        // as the message. When the state view is not VISIBLE, null means the content is showing.
        ViewGroup state = (ViewGroup) ((ViewGroup) stateful).getChildAt(0);
        return state.getVisibility() == View.VISIBLE ? ((TextView) state.getChildAt(0)).getText().toString() : null;
    }

    private static int openedChannel() {
        // The next started intent must target PlayerActivity. The id comes from the Channel that
        // Gson decodes from the channel extra, so a missing extra gives null from fromJson and
        // makes getId throw.
        Intent player = Host.nextStarted();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        return new Gson().fromJson(player.getStringExtra("channel"), Channel.class).getId();
    }


    @Test
    public void scheduleModeShowsWhatIsOnAirAndTheScheduleChannels() {
        MainActivity main = scheduleLaunch();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Şuanda Yayında", tabs.getTabAt(0).getText());
        assertEquals("Yayın akışı", tabs.getTabAt(1).getText());

        RecyclerView onAir = main.findViewById(R.id.recycler_streaming);
        assertEquals("Kanal Bir", text(onAir, 0, R.id.name));
        assertEquals("Akşam Haberleri", text(onAir, 0, R.id.title));
        assertEquals("19:00 - 20:00", text(onAir, 0, R.id.time));
        // Row 3 starts off screen, so text() scrolls to it first. Its programme runs past
        // midnight, which is why its range ends at 00:15.
        assertEquals("23:30 - 00:15", text(onAir, 3, R.id.time));

        RecyclerView channels = main.findViewById(R.id.recycler_view);
        assertEquals("Kanal Bir", text(channels, 0, R.id.title));
        assertEquals("Spor Beş", text(channels, 3, R.id.title));
    }

    @Test
    public void openingAScheduleChannelShowsItsProgrammesTitledWithIt() {
        MainActivity main = scheduleLaunch();
        RecyclerView channels = main.findViewById(R.id.recycler_view);
        // Reading the title first waits until row 1 is laid out, so the click below has a view to
        // act on.
        text(channels, 1, R.id.title);
        channels.getLayoutManager().findViewByPosition(1).performClick();

        // The started intent is given to a new TimeLineActivity, whose title is that of the tapped
        // channel: position 1, Ekran İki.
        TimeLineActivity timeLine = Host.open(TimeLineActivity.class, Host.nextStarted()).get();
        assertEquals("Ekran İki", timeLine.getTitle().toString());
        Host.idleUntil("the programmes", () -> timeLine.findViewById(R.id.recycler_view) != null);
        RecyclerView list = timeLine.findViewById(R.id.recycler_view);
        // The fixture gives this channel five programmes. Here a row's time shows only the start,
        // unlike the ranges on the on-air tab.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Çizgi Film Kuşağı", text(list, 0, R.id.title));
        assertEquals("07:00", text(list, 0, R.id.time));
    }

    @Test
    public void everyThirdScheduleChannelOpeningShowsAnInterstitialFirst() {
        RecyclerView channels = scheduleLaunch().findViewById(R.id.recycler_view);
        text(channels, 0, R.id.title);
        // Four taps on the same row. The first two start TimeLineActivity without an interstitial,
        // the third shows one, and the fourth leaves the count at 1.
        for (int open = 1; open <= 4; open++) {
            channels.getLayoutManager().findViewByPosition(0).performClick();
            assertEquals(TimeLineActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
            assertEquals(open < 3 ? 0 : 1, InterstitialAd.shownCount);
        }
    }

    @Test
    public void scheduleLogosAreLoadedForPremiumUsersOnly() {
        MainActivity main = scheduleLaunch();
        RecyclerView channels = main.findViewById(R.id.recycler_view);
        text(channels, 0, R.id.title);
        text(main.findViewById(R.id.recycler_streaming), 0, R.id.name);
        // With the user type stored by schedule mode, the logo view keeps no drawable and no
        // request is made under the logos path. Both lists are read first so that their rows are
        // bound before the check.
        assertNull(((ImageView) channels.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageView)).getDrawable());
        assertFalse(StandInServer.requests().toString().contains("media-host.example/logos/"));

        // Schedule mode stores user type 1; a premium user (type 2) opening the screen sees logos.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("userType", 2).commit();
        // A new MainActivity is opened so that it reads the changed preference at creation.
        MainActivity premium = Host.open(MainActivity.class, new Intent(main, MainActivity.class)).get();
        Host.idleUntil("the schedule tab", () -> premium.findViewById(R.id.recycler_view) != null);
        RecyclerView list = premium.findViewById(R.id.recycler_view);
        text(list, 0, R.id.title);
        ImageView logo = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageView);
        Host.idleUntil("the logo", () -> logo.getDrawable() != null);
        // The wait above lets the image load finish before the request log is read.
        assertTrue(StandInServer.requests().contains("GET http://www.media-host.example/logos/kanal1.png"));
    }

    @Test
    public void failedScheduleShowsErrorsWhoseRetryLoadsAndEmptyScheduleShowsEmptyState() {
        // A 500 answer for the schedule makes both tabs fail: the on-air tab shows its error
        // layout and the channel tab a StatefulLayout message.
        StandInServer.override("api.example", "/broadcast/schedule.php", 500, "");
        MainActivity main = scheduleLaunch();
        View error = main.findViewById(R.id.error_layout);
        View stateful = main.findViewById(R.id.stateful);
        Host.idleUntil("both errors", () -> error.getVisibility() == View.VISIBLE && state(stateful) != null);
        assertEquals("İnternet bağlantınızı kontrol edin", ((TextView) error.findViewById(R.id.textview_error_message)).getText().toString());
        assertEquals("Veri hatalı, yeniden deneniyor", state(stateful));

        // After reset the server answers normally, so both retries load data: the error layout's
        // button retries the on-air tab, and the state view's second child retries the channel
        // tab.
        StandInServer.reset();
        error.findViewById(R.id.button).performClick();
        ((ViewGroup) ((ViewGroup) stateful).getChildAt(0)).getChildAt(1).performClick();
        RecyclerView onAir = main.findViewById(R.id.recycler_streaming);
        assertEquals("Kanal Bir", text(onAir, 0, R.id.name));
        // A null state means the StatefulLayout has gone back to showing its content.
        Host.idleUntil("the schedule channels", () -> state(stateful) == null);

        // An empty schedule: the on-air tab shows its retry view, the channel tab the empty message.
        StandInServer.override("api.example", "/broadcast/schedule.php", 200, "[]");
        // With an empty array, the channel tab shows the empty message, while the on-air tab shows
        // its error layout and hides its list as INVISIBLE rather than GONE.
        MainActivity empty = scheduleLaunch();
        Host.idleUntil("the empty states", () -> "Gösterilecek veri yok".equals(state(empty.findViewById(R.id.stateful)))
                && empty.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.recycler_streaming).getVisibility());
    }


    @Test
    public void reminderFromTheDrawerNotifiesAndItsTapOpensTheChannel() throws Exception {
        // The splash stores the config and records a MainActivity start. That started intent is
        // then used to build MainActivity, so the activity gets the same extras it would get in
        // the app.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainActivity> controller = Host.open(MainActivity.class, Host.nextStarted());
        MainActivity main = controller.get();
        Host.idleUntil("the channel list", () -> ((RecyclerView) main.findViewById(R.id.recycler_channels)).getChildCount() > 0);

        // Drawer item 0 opens the reminder dialog. Spinner position 2 is the third channel, Haber
        // Üç with id 3, which both the notification text and the opened player name later.
        shadowOf((ListView) main.findViewById(R.id.drawer_list)).performItemClick(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_reminder_channel)).setSelection(2);
        ((EditText) dialog.findViewById(R.id.edittext_reminder_message)).setText("Haber saati");
        ((EditText) dialog.findViewById(R.id.edittext_reminder_minutes)).setText("5");
        // Saving schedules the alarm and shows a toast. The idle runs any work the tap posted
        // before the toast is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("Hatırlatıcı kuruldu", ShadowToast.getTextOfLatestToast());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The expected trigger is now plus 5 * 60000 = 300000 ms, from the 5 minutes typed. The
        // 5000 ms tolerance covers the time that passes between the tap and this check.
        assertEquals(System.currentTimeMillis() + 5 * 60000, alarm.triggerAtTime, 5000);
        // The alarm's PendingIntent holds the service intent, and ReminderService is started here
        // directly with it, as it would be when the alarm fires.
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ReminderService.class, service).create().startCommand(0, 1);

        // Reads the notification posted under id 154. Its text joins the message typed above with
        // the title of the selected channel.
        Notification notification = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(154);
        assertEquals("Hatırlatma: Haber saati / Haber Üç", shadowOf(notification).getContentText().toString());
        // Sending the content intent records a MainActivity start. Delivering it to the running
        // activity makes that activity start PlayerActivity for channel 3.
        notification.contentIntent.send();
        Intent tap = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        controller.newIntent(tap); // MainActivity is singleTop and on top
        assertEquals(3, openedChannel());

        // Turning the device keeps the screen and its channel list.
        Configuration turned = new Configuration(main.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // controller.get() returns the activity as it is after the change. Nine rows show that the
        // channel list was kept.
        controller.configurationChange(turned);
        assertEquals(9, ((RecyclerView) controller.get().findViewById(R.id.recycler_channels)).getAdapter().getItemCount());
    }

    @Test
    public void reminderIsRefusedUntilTheListHasLoadedAndWithoutMinutes() {
        // A -1 status makes the channel request fail, so the list never loads.
        StandInServer.override("api.example", "/tv/channels.php", -1, "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        ListView failed = Host.open(MainActivity.class, Host.nextStarted()).get().findViewById(R.id.drawer_list);
        // The item is clicked again on each check of the wait. The condition holds once the
        // failure is known and a click gives the failure toast instead of opening a dialog.
        Host.idleUntil("the failure toast", () -> shadowOf(failed).performItemClick(0)
                && "Kanallar yüklenemedi".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());

        StandInServer.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Tapped as soon as the screen is up, before the list's answer is handled.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, Host.nextStarted())
                .create().start().postCreate(null).resume();
        ListView drawer = controller.get().findViewById(R.id.drawer_list);
        shadowOf(drawer).performItemClick(0);
        // The early tap gives a wait toast and opens no dialog.
        assertEquals("Lütfen bekleyin", ShadowToast.getTextOfLatestToast());

        // visible() and the idling inside the wait let the channel answer arrive. Clicks repeat
        // until the dialog finally appears.
        controller.visible();
        Host.idleUntil("the dialog", () -> shadowOf(drawer).performItemClick(0) && ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The dialog was confirmed with no channel chosen and no minutes entered. A toast asks for
        // both, and no alarm is scheduled.
        assertEquals("Bir kanal seçin ve dakika girin", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get().getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void pushNotificationChannelOpensOnceTheListHasLoaded() throws Exception {
        // The push opens the app: OneSignal hands the notification over when MainActivity registers.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Only create() runs before the push arrives, so the notification is handed over before
        // the list loads. The player for channel 4 starts only after the rest of the lifecycle has
        // let the list load.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, Host.nextStarted()).create();
        OneSignal.openNotification(new JSONObject("{\"channel\": 4}"));
        controller.start().postCreate(null).resume().visible();
        assertEquals(4, openedChannel());

        // Opened while the list is shown, the push's channel opens when the app comes up again.
        OneSignal.openNotification(new JSONObject("{\"channel\": 2}"));
        // A new MainActivity is launched, and the opened channel is read from the start that
        // follows.
        Host.launch();
        assertEquals(2, openedChannel());
    }

    @Test
    public void scheduleFailureArrivingAfterTheScreenIsLeftIsDropped() {
        // Schedule mode and a failing schedule are set up by hand instead of through
        // scheduleLaunch, so the controller stays at hand for ending the lifecycle.
        StandInServer.override("config-host.example", "/tv/config.php", 200,
                StandInServer.data("config.json").replace("\"isRahim\":false", "\"isRahim\":true"));
        StandInServer.override("api.example", "/broadcast/schedule.php", 500, "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainActivity> controller = Host.open(MainActivity.class, Host.nextStarted());
        Host.idleUntil("the on-air error", () -> controller.get().findViewById(R.id.error_layout) != null
                && controller.get().findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        // A retry, and the user leaves before its answer arrives.
        int asked = StandInServer.requests().size();
        controller.get().findViewById(R.id.error_layout).findViewById(R.id.button).performClick();
        // The activity is destroyed before the retry's failure is handled, so that answer arrives
        // after the screen is gone.
        controller.pause().stop().destroy();
        Host.idleUntil("the retry", () -> StandInServer.requests().size() > asked);
        // No assertion follows. Fifty idle rounds give the late failure time to be delivered, and
        // the test passes as long as handling it throws nothing.
        for (int i = 0; i < 50; i++) Host.idle();
    }
}
