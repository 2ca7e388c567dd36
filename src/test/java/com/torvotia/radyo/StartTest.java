/*
 * Checks the splash screen and MainActivity's first load against canned server answers. The splash
 * fetches the config, stores it, starts MainActivity and finishes. A failed config fetch shows a
 * retry dialog, and a failed channel list shows an error layout whose button loads the list again.
 * A favourite saved through FavoritesDbAdapter before launch must come back as activated in the
 * channel tab, which ties the database to the list's binding.
 */
package com.torvotia.radyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvotia.radyo.activities.MainActivity;
import com.torvotia.radyo.activities.SplashActivity;
import com.torvotia.radyo.favorites.FavoritesDbAdapter;
import com.torvotia.radyo.models.Channel;
import com.torvotia.radyo.models.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Start and channel list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Prepares the canned server before each test. Tests that override an answer call
        // StandInServer.reset() before retrying, so the retry gets the normal answer.
        Host.server();
    }

    @Test
    public void splashStoresTheConfigAndOpensMain() {
        // setup() runs the splash's whole lifecycle. The stored config must then be readable
        // through Config.fromSP, and the splash must be finishing after starting MainActivity.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertNotNull(Config.fromSP(RuntimeEnvironment.getApplication()));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void networkFailureOffersRetryWhichFetchesAgain() {
        // A -1 status makes the config fetch fail. The wait covers the answer arriving before the
        // retry dialog is shown.
        StandInServer.override("config-host.example", "/tv/config.php", -1, "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.idleUntil("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        StandInServer.reset();
        // The positive button fetches again, and after the reset that fetch succeeds and starts
        // MainActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void tabsAreFilledAndStoredFavouritesMarked() {
        // A favourite stored before the start comes back marked in the channel list.
        Channel stored = new Channel(3, 1);
        stored.setTitle("Haber Üç");
        stored.setReferer("");
        // The channel is saved straight into the favourites database before any launch. Its id 3
        // matches the third row of the channel list, position 2.
        new FavoritesDbAdapter(RuntimeEnvironment.getApplication()).saveChannel(stored);

        MainActivity main = Host.launch();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Kanallar", tabs.getTabAt(0).getText());
        assertEquals("Kategori", tabs.getTabAt(1).getText());
        assertEquals("Favoriler", tabs.getTabAt(2).getText());
        assertEquals("Haberler", tabs.getTabAt(3).getText());

        RecyclerView channels = main.findViewById(R.id.recycler_channels);
        // Nine channels come from the fixture. Row 2, the stored favourite, has an activated star,
        // while row 0 does not.
        assertEquals(9, channels.getAdapter().getItemCount());
        View third = channels.getLayoutManager().findViewByPosition(2);
        assertEquals("Haber Üç", ((TextView) third.findViewById(R.id.textview_channel)).getText().toString());
        assertTrue(third.findViewById(R.id.imageview_channel_favorite).isActivated());
        assertFalse(channels.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageview_channel_favorite).isActivated());
    }

    @Test
    public void failingChannelListShowsErrorAndRetryLoadsIt() {
        // A failure at once, most often answered before the tabs are made.
        StandInServer.override("api.example", "/tv/channels.php", 500, "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = Host.open(MainActivity.class, Host.nextStarted()).get();
        // The error layout is looked up inside the channel list's parent and not from the
        // activity, because other tabs may hold views with the same id.
        View error = ((View) main.findViewById(R.id.recycler_channels).getParent()).findViewById(R.id.error_layout);
        Host.idleUntil("the error layout", () -> error.getVisibility() == View.VISIBLE);

        StandInServer.reset();
        error.findViewById(R.id.button).performClick();
        RecyclerView channels = main.findViewById(R.id.recycler_channels);
        // Rows laid out after the retry show that its answer was handled.
        Host.idleUntil("the channel list", () -> channels.getChildCount() > 0);
        assertEquals(View.VISIBLE, channels.getVisibility());
    }
}
