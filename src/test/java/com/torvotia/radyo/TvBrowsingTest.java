/*
 * Exercises browsing in normal mode: category screens, starring channels as favourites, dragging
 * favourites into a stored order, searching from the toolbar, and the update and rate prompts the
 * config controls. The helpers select tabs, run the search action, read a list's titles row by
 * row, tap a row's star, and drag a row with touch events. Each helper idles the main looper so
 * that views and adapters are updated before the next read. storedIds reads the favourites
 * database directly, so the checks cover both what the screen shows and what a later Host.launch()
 * reads back.
 */
package com.torvotia.radyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torvotia.radyo.activities.CategoryActivity;
import com.torvotia.radyo.activities.MainActivity;
import com.torvotia.radyo.activities.SplashActivity;
import com.torvotia.radyo.favorites.FavoritesDbAdapter;
import com.torvotia.radyo.models.Channel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Category, favourite channels, search, update prompt, rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class TvBrowsingTest {

    @Before
    public void setUp() {
        // Prepares the canned server before each test.
        Host.server();
    }

    @Test
    public void categoryTapListsItsChannelsAndSearchNarrowsThem() {
        // The category at position 1 is Haber, holding three channels. The search ignores case, so
        // DÖRT matches Gündem Dört.
        CategoryActivity category = openCategory(Host.launch(), 1).get();
        assertEquals("Haber", category.getSupportActionBar().getTitle());
        assertEquals(List.of("Haber Üç", "Gündem Dört", "Kampanya Sekiz"), titles(list(category)));
        Menu menu = ((Toolbar) category.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        search(menu, "DÖRT");
        assertEquals(List.of("Gündem Dört"), titles(list(category)));
        // An empty query brings back all three.
        search(menu, "");
        assertEquals(3, titles(list(category)).size());
    }

    @Test
    public void categoryWithIdZeroListsAllChannels() throws JSONException {
        JSONObject data = new JSONObject(StandInServer.data("channels.json"));
        // The fixture is parsed, an entry with A set to 0 is appended to its X array, and the
        // result is encoded again before it is served. The added entry is opened at category
        // position 3, and id 0 lists all 9 channels.
        data.getJSONArray("X").put(new JSONObject().put("A", 0).put("B", "Tümü").put("C", ""));
        StandInServer.override("api.example", "/tv/channels.php", 200, StandInServer.encode(data.toString()));
        assertEquals(9, list(openCategory(Host.launch(), 3).get()).getAdapter().getItemCount());
    }

    @Test
    public void starStoresTheChannelInBothTabsAndASecondTapRemovesIt() {
        MainActivity main = Host.launch();
        RecyclerView channels = main.findViewById(R.id.recycler_channels);
        // The first star tap saves Kanal Bir (id 1), activates its star and adds it to the
        // favourites tab. The second tap undoes all three.
        star(channels, 0);
        assertEquals(List.of(1), storedIds());
        assertTrue(starOf(channels, 0).isActivated());
        assertEquals(List.of("Kanal Bir"), titles(main.findViewById(R.id.recycler_favorites)));

        star(channels, 0);
        assertEquals(List.of(), storedIds());
        assertFalse(starOf(channels, 0).isActivated());
        assertEquals(List.of(), titles(main.findViewById(R.id.recycler_favorites)));
    }

    @Test
    public void starsInCategoryReachMainTabsOnceOnEveryVisit() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainActivity> main = Host.open(MainActivity.class, Host.nextStarted());
        RecyclerView channels = main.get().findViewById(R.id.recycler_channels);
        Host.idleUntil("the channel list", () -> channels.getChildCount() > 0);
        // Ekran İki, then Kanal Bir; MainActivity is in the background while the category is shown.
        for (int row = 1; row >= 0; row--) {
            ActivityController<CategoryActivity> category = openCategory(main.get(), 0);
            // MainActivity is paused and stopped while the category is in front, so the star can
            // reach its tabs only when it resumes.
            main.pause().stop();
            star(list(category.get()), row);
            assertTrue(starOf(list(category.get()), row).isActivated());
            category.pause().stop().destroy();
            main.restart().start().resume();
        }
        // Stored order follows the order of starring, 2 then 1. Both changes show in the main tabs
        // after the visits.
        assertEquals(List.of(2, 1), storedIds());
        assertTrue(starOf(channels, 0).isActivated() && starOf(channels, 1).isActivated());
        assertEquals(List.of("Ekran İki", "Kanal Bir"), titles(main.get().findViewById(R.id.recycler_favorites)));
    }

    @Test
    public void draggingAFavouriteStoresTheOrderForTheNextStart() {
        MainActivity main = Host.launch();
        // Rows 0, 2 and 4 store ids 1, 3 and 5, in that order.
        for (int row : new int[]{0, 2, 4}) star(main.findViewById(R.id.recycler_channels), row);
        tab(main, 2);
        RecyclerView favourites = main.findViewById(R.id.recycler_favorites);
        assertEquals(List.of("Kanal Bir", "Haber Üç", "Spor Beş"), titles(favourites));
        // Dragging row 0 down past the next row swaps the first two. The new order 3, 1, 5 is
        // stored at once.
        drag(favourites, 0);
        assertEquals(List.of("Haber Üç", "Kanal Bir", "Spor Beş"), titles(favourites));
        assertEquals(List.of(3, 1, 5), storedIds());

        // A new launch reads back the stored order.
        MainActivity next = Host.launch();
        assertEquals(List.of("Haber Üç", "Kanal Bir", "Spor Beş"), titles(next.findViewById(R.id.recycler_favorites)));

        // During a search ("e": Haber Üç, Spor Beş) the two dragged entries swap.
        tab(next, 2);
        Menu menu = ((Toolbar) next.findViewById(R.id.toolbar)).getMenu();
        search(menu, "e");
        favourites = next.findViewById(R.id.recycler_favorites);
        // Inside the result, Spor Beş and Haber Üç swap. Clearing the search shows them swapped in
        // their own places with Kanal Bir between them, and the next launch keeps that order.
        drag(favourites, 0);
        assertEquals(List.of("Spor Beş", "Haber Üç"), titles(favourites));
        search(menu, "");
        assertEquals(List.of("Spor Beş", "Kanal Bir", "Haber Üç"), titles(favourites));
        assertEquals(List.of("Spor Beş", "Kanal Bir", "Haber Üç"), titles(Host.launch().findViewById(R.id.recycler_favorites)));
    }

    @Test
    public void favouriteAddedAfterARemovalStaysLastOnTheNextStart() {
        MainActivity main = Host.launch();
        // Kanal Bir, Haber Üç and Spor Beş; Kanal Bir removed; Gündem Dört added.
        for (int row : new int[]{0, 2, 4, 0, 3}) star(main.findViewById(R.id.recycler_channels), row);
        // The new launch shows a favourite added after a removal appended at the end.
        assertEquals(List.of("Haber Üç", "Spor Beş", "Gündem Dört"), titles(Host.launch().findViewById(R.id.recycler_favorites)));
    }

    @Test
    public void searchActionFiltersTheChannelsByTitle() {
        MainActivity main = Host.launch();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // HABER matches only Haber Üç among the 9 titles, and an empty query restores all 9.
        search(menu, "HABER");
        RecyclerView channels = main.findViewById(R.id.recycler_channels);
        assertEquals(List.of("Haber Üç"), titles(channels));
        search(menu, "");
        assertEquals(9, channels.getAdapter().getItemCount());
    }

    @Test
    public void searchActsOnTheSelectedTabOnly() {
        MainActivity main = Host.launch();
        RecyclerView channels = main.findViewById(R.id.recycler_channels);
        star(channels, 0);
        star(channels, 4);
        tab(main, 2);
        // With the favourites tab selected, spor filters only that list, and the channel tab keeps
        // its 9 rows.
        search(((Toolbar) main.findViewById(R.id.toolbar)).getMenu(), "spor");
        assertEquals(List.of("Spor Beş"), titles(main.findViewById(R.id.recycler_favorites)));
        assertEquals(9, channels.getAdapter().getItemCount());
    }

    @Test
    public void oneTimeUpdatePromptShowsOncePerKeyAndOpensTheUrl() throws JSONException {
        // A onetime prompt with key k1. Its version 1.0 equals the installed one, yet the prompt
        // shows, so a onetime prompt ignores the version.
        config("onetime", "k1", "1.0", "http://market.example/app");
        MainActivity main = Host.launch();
        // The positive button opens the URL with ACTION_VIEW and finishes MainActivity.
        updateDialogs().get(0).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Intent view = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://market.example/app", view.getDataString());
        assertTrue(main.isFinishing());

        // With the same key the next launch adds no prompt and the count stays 1. A new key, k2,
        // shows the prompt again.
        Host.launch();
        assertEquals(1, updateDialogs().size());
        config("onetime", "k2", "1.0", "http://market.example/app");
        Host.launch();
        assertEquals(2, updateDialogs().size());
    }

    @Test
    public void otherUpdatePromptsShowWhileTheVersionDiffersAndWithoutUrlOnlyClose() throws JSONException {
        // An always prompt with version 2.0, which differs from the installed 1.0, and an empty
        // url. Its button only closes the dialog: nothing starts and the activity stays.
        config("always", "k1", "2.0", "");
        MainActivity main = Host.launch();
        AlertDialog dialog = updateDialogs().get(0);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The prompt shows again while the versions differ. Once version 1.0 is served it no
        // longer shows, so the count stays 2.
        Host.launch();
        assertEquals(2, updateDialogs().size());
        config("always", "k1", "1.0", "");
        Host.launch();
        assertEquals(2, updateDialogs().size());
    }

    @Test
    public void rateDialogAppearsOnTheThirdLaunch() {
        Host.launch();
        Host.launch();
        assertNull(ShadowDialog.getLatestDialog());
        Host.launch();
        // Two launches show no dialog, and the third shows the rate dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The installed version name is 1.0. */
    private static void config(String type, String key, String version, String url) throws JSONException {
        // Builds on the fixture config, setting the update flag and the four update fields given,
        // so only these differ between calls.
        JSONObject json = new JSONObject(StandInServer.data("config.json")).put("isUpdate", true)
                .put("update_type", type).put("update_key", key).put("update_version", version).put("update_url", url);
        StandInServer.override("config-host.example", "/tv/config.php", 200, json.toString());
    }

    /** The update prompts shown so far (the rate prompt is a platform dialog). */
    private static List<AlertDialog> updateDialogs() {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog) found.add((AlertDialog) d);
        return found;
    }

    /**
     * Selects the category tab and taps the card at the given row. That row must already be laid
     * out, since findViewByPosition returns null otherwise. The recorded start is then opened as a
     * CategoryActivity.
     */
    private static ActivityController<CategoryActivity> openCategory(MainActivity main, int position) {
        tab(main, 1);
        RecyclerView categories = main.findViewById(R.id.recycler_categories);
        categories.getLayoutManager().findViewByPosition(position).findViewById(R.id.cardview_category).performClick();
        return Host.open(CategoryActivity.class, Host.nextStarted());
    }

    private static RecyclerView list(CategoryActivity category) {
        return category.findViewById(R.id.recycler_category_channels);
    }

    private static void tab(MainActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(index).select();
        // The idle lets the selected page appear before its views are read.
        Host.idle();
    }

    /** Taps the search action and types the query. */
    private static void search(Menu menu, String query) {
        // The action is expanded before the query is set. Because setQuery is called with submit
        // false, the list must filter on each text change.
        menu.performIdentifierAction(R.id.search, 0);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery(query, false);
        Host.idle();
    }

    private static View row(RecyclerView list, int position) {
        // Idling first lets pending adapter changes lay out the row. A position off screen still
        // gives null.
        Host.idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static View starOf(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.imageview_channel_favorite);
    }

    private static void star(RecyclerView list, int position) {
        starOf(list, position).performClick();
        Host.idle();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Reads every adapter position through row(), so all rows must fit on screen or a null row
        // makes this throw.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((TextView) row(list, i).findViewById(R.id.textview_channel)).getText().toString());
        return titles;
    }

    private static List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        // Lists ids in the order the database returns them, apart from any screen.
        for (Channel c : new FavoritesDbAdapter(RuntimeEnvironment.getApplication()).getChannels()) ids.add(c.getId());
        return ids;
    }

    /** A long press on the row, a move down past the next row, and lifting the finger. */
    private static void drag(RecyclerView list, int position) {
        View item = row(list, position);
        // The touch point is the row's centre: half its width, and its top plus half its height.
        float x = item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for one second of looper time passes the long-press timeout, which starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Six moves in quarter-row steps take the finger 1.5 rows down, past the middle of the
        // next row, and the lift happens at the same point. Each idle lets the drag helper react
        // to the move.
        for (int i = 1; i <= 6; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + i * item.getHeight() / 4f, 0));
            Host.idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + item.getHeight() * 1.5f, 0));
        Host.idle();
    }

    @Test
    public void starsTappedDuringAFavouritesSearchLeaveItsResultInStep() {
        MainActivity main = Host.launch();
        RecyclerView channels = main.findViewById(R.id.recycler_channels);
        // Rows 0, 2, 3, 4 and 1 star Kanal Bir, Haber Üç, Gündem Dört, Spor Beş and Ekran İki in
        // that order. The e search then shows every one of them except Kanal Bir.
        for (int row : new int[]{0, 2, 3, 4, 1}) star(channels, row);
        tab(main, 2);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        search(menu, "e");
        RecyclerView favourites = main.findViewById(R.id.recycler_favorites);
        // The row count the list is told of, in step with the shown result.
        int[] told = {favourites.getAdapter().getItemCount()};
        // Starting from the count at registration, the observer adds inserts and subtracts
        // removals, so it shows whether the notifications match the rows shown.
        favourites.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told[0] -= count;
            }
        });
        // Arena Altı added on the channel tab leaves the result as it is; Haber Üç removed leaves it.
        tab(main, 0);
        // Row 5 is Arena Altı. Although it contains e, the shown result does not grow, but the
        // full list gains it, as the cleared search later shows.
        star(channels, 5);
        tab(main, 2);
        assertEquals(List.of("Haber Üç", "Gündem Dört", "Spor Beş", "Ekran İki"), titles(favourites));
        // Removing Haber Üç from within the result drops its row and notifies one removal, taking
        // told from 4 to 3.
        star(favourites, 0);
        assertEquals(List.of("Gündem Dört", "Spor Beş", "Ekran İki"), titles(favourites));
        assertEquals(3, told[0]);
        search(menu, "");
        // The cleared search brings back Kanal Bir, which the query had kept out, and shows Arena
        // Altı last.
        assertEquals(List.of("Kanal Bir", "Gündem Dört", "Spor Beş", "Ekran İki", "Arena Altı"), titles(favourites));
    }

    @Test
    public void favouritesKeepOneDragHelperThroughSearches() {
        MainActivity main = Host.launch();
        for (int row : new int[]{0, 2, 4}) star(main.findViewById(R.id.recycler_channels), row);
        tab(main, 2);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        search(menu, "e");
        search(menu, "");
        RecyclerView favourites = main.findViewById(R.id.recycler_favorites);
        // One touch helper stays on the list (it is its only decoration), and each drag moves the row it takes.
        assertEquals(1, favourites.getItemDecorationCount());
        drag(favourites, 0);
        drag(favourites, 0);
        // Two drags of row 0 swap Kanal Bir and Haber Üç and then swap them back, so both the
        // shown order and the stored ids 1, 3, 5 end as they began.
        assertEquals(List.of("Kanal Bir", "Haber Üç", "Spor Beş"), titles(favourites));
        assertEquals(List.of(1, 3, 5), storedIds());
    }
}
