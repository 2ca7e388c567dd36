/*
 * Checks the radio screen's station data end to end: download, local cache, sorting, searching,
 * genre and province lists, and favourites in the database. Tests open the screen through
 * radioMenu or startRadio, wait for rows with Host.idleUntil, and reach each tab through page and
 * list, which find a ViewPager fragment by the "android:switcher:" tag FragmentPagerAdapter gives
 * it. StandInServer.override changes one server answer for a test, and the config's isRahim flag
 * makes the user non-premium. Row helpers read only laid-out children, so the tall h1000dp screen
 * is what lets all nine stations be counted.
 */
package com.torvotia.radyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvotia.radyo.activities.FilterActivity;
import com.torvotia.radyo.activities.RadioActivity;
import com.torvotia.radyo.cache.LocalCache;
import com.torvotia.radyo.favorites.FavoritesDbAdapter;
import com.torvotia.radyo.models.Station;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** Stations screen and cache, sort and search, genres and provinces, favourite stations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RadioStationsTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String API = "/radio/stations.php";

    @Before
    public void setUp() {
        Host.server();
    }

    @Test
    public void radioMenuShowsDownloadedStationsInFourTabsAndCachesThemOncePermitted() {
        RadioActivity radio = openRadio();
        TabLayout tabs = radio.findViewById(R.id.tabs);
        assertEquals("Radyolar Türler İller Favoriler", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());
        // Nine stations from the default answer, in four tabs.
        assertEquals(9, names(radio, 0).size());
        assertEquals(List.of("Pop", "Haber", "Arabesk", "Klasik"), texts(list(radio, 1), R.id.textview_genre_title));
        assertEquals(List.of("Türkiye", "İstanbul", "Ankara", "İzmir", "Dünya", "Almanya", "Hollanda"),
                texts(list(radio, 2), R.id.textview_province_title));

        // Caching waits for the storage permission the screen asked for.
        assertEquals(STORAGE, shadowOf(radio).getLastRequestedPermission().requestedPermissions[0]);
        // The cache is still empty because the storage permission has not been granted yet.
        assertFalse(LocalCache.hasStationCache());
        shadowOf(radio.getApplication()).grantPermissions(STORAGE);
        // Granting and reporting the result starts the caching the screen held back.
        radio.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits for the province groups, then checks every cache: 9 stations, 4 tags and 2 groups,
        // Türkiye and Dünya.
        Host.idleUntil("the cache", () -> LocalCache.loadProvinceGroups() != null);
        assertEquals(9, LocalCache.loadStations().size());
        assertEquals(4, LocalCache.loadTags().size());
        assertEquals(2, LocalCache.loadProvinceGroups().size());
    }

    @Test
    public void nextStartsShowTheCacheFirstAndTheRefreshKeepsNonPremiumToTheFirstGroup() {
        // isRahim makes the user non-premium: only İstanbul, Ankara and İzmir stations.
        StandInServer.override("config-host.example", "/tv/config.php", 200,
                StandInServer.data("config.json").replace("\"isRahim\":false", "\"isRahim\":true"));
        // Granted up front so the first start writes the cache that later starts show.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        List<String> firstGroup = List.of("Radyo Boğaz", "Dalga Arabesk", "Anadolu FM", "Başkent Haber", "Liman FM", "Ege Akustik");
        // Non-premium sees six stations, the İstanbul, Ankara and İzmir ones.
        assertEquals(firstGroup, names(openRadio(), 0));
        Host.idleUntil("the cache", () -> LocalCache.loadProvinceGroups() != null);

        // An unparseable refresh keeps the cache, which the next start shows.
        StandInServer.override("api.example", API, 200, "{}");
        // The second start requests the stations again; waiting for the second GET means the
        // broken answer has arrived.
        startRadio();
        Host.idleUntil("the refresh", () -> java.util.Collections.frequency(StandInServer.requests(), "GET http://api.example" + API) == 2);
        for (int i = 0; i < 30; i++) Host.idle(); // the answer parsed and handled

        // The server now has a renamed station: the next start still shows the cache, then refreshes it.
        StandInServer.override("api.example", API, 200, "{\"data\": \""
                + StandInServer.encode(StandInServer.data("stations.json").replace("Radyo Boğaz", "Yeni Boğaz")) + "\"}");
        // The renamed station is not shown at once; the start shows the cached names first.
        assertEquals(firstGroup, names(startRadio(), 0));
        // Waits until the refresh has rewritten the cache with the new name.
        Host.idleUntil("the refreshed cache", () -> LocalCache.loadStations() != null
                && LocalCache.loadStations().get(0).getName().equals("Yeni Boğaz"));
        // The refreshed cache still holds only the six stations a non-premium user gets.
        assertEquals(6, LocalCache.loadStations().size());
    }

    @Test
    public void failingServerShowsTheMessageAndRetryLoadsTheStations() {
        // A non-premium user (isRahim), whose stations are filtered once parsed.
        StandInServer.override("config-host.example", "/tv/config.php", 200,
                StandInServer.data("config.json").replace("\"isRahim\":false", "\"isRahim\":true"));
        // With this failing answer the error view shows the connection message instead of rows.
        StandInServer.override("api.example", API, -1, "");
        RadioActivity radio = radioMenu().get();
        View error = page(radio, 0).findViewById(R.id.error_message);
        TextView message = error.findViewById(R.id.textview_error_message);
        Host.idleUntil("the error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("İnternet bağlantınızı kontrol edin", message.getText().toString());

        // An answer without stations is a data error, with the same retry.
        StandInServer.override("api.example", API, 200, "{}");
        // Retry with an answer that lacks stations gives the data error message.
        error.findViewById(R.id.button).performClick();
        Host.idleUntil("the data error", () -> message.getText().toString().equals("Veri hatalı, yeniden deneniyor"));

        // Default answers are back, so the next retry loads the stations.
        StandInServer.reset();
        error.findViewById(R.id.button).performClick();
        // Six rows because the non-premium filter still applies; the error view ends INVISIBLE,
        // not GONE.
        Host.idleUntil("the stations", () -> list(radio, 0).getChildCount() == 6);
        assertEquals(View.INVISIBLE, error.getVisibility());
    }

    @Test
    public void stationsSortByPopularityAndNameKeepTheChoiceAndSearchByName() {
        RadioActivity radio = openRadio();
        // The first order is by popularity.
        assertEquals(List.of("Radyo Boğaz", "Dalga Arabesk", "Anadolu FM", "Başkent Haber", "Liman FM",
                "Ege Akustik", "Klasik Kanal", "Gurbet Radyo", "Lale Amsterdam"), names(radio, 0));
        List<String> az = List.of("Anadolu FM", "Başkent Haber", "Dalga Arabesk", "Ege Akustik", "Gurbet Radyo",
                "Klasik Kanal", "Lale Amsterdam", "Liman FM", "Radyo Boğaz");
        // Each pick of the sort item moves pop to A–Z to Z–A and back to pop; the icon returned is
        // the one for the order now shown.
        assertEquals(R.drawable.ic_sort_az, sort(radio));
        assertEquals(az, names(radio, 0));
        assertEquals(R.drawable.ic_sort_za, sort(radio));
        List<String> za = new ArrayList<>(az);
        java.util.Collections.reverse(za);
        assertEquals(za, names(radio, 0));

        // A new start keeps the Z–A choice made before.
        radio = startRadio();
        assertEquals(za, names(radio, 0));
        assertEquals(R.drawable.ic_sort_pop, sort(radio));
        assertEquals("Radyo Boğaz", names(radio, 0).get(0));

        // "fm" matches "Anadolu FM" and "Liman FM", so the search ignores case.
        search(radio, "fm");
        assertEquals(List.of("Anadolu FM", "Liman FM"), names(radio, 0));
        // After a restart and a search each list still has exactly one item decoration.
        assertEquals(1, list(radio, 0).getItemDecorationCount());
        assertEquals(1, list(radio, 1).getItemDecorationCount());
    }

    @Test
    public void genreAndProvinceTapsOpenTheirStationsAndProvincesAreSearchable() {
        RadioActivity radio = openRadio();
        tab(radio, 1);
        // The genre row opens FilterActivity titled with the genre and listing its three stations.
        row(list(radio, 1), R.id.textview_genre_title, "Arabesk").performClick();
        FilterActivity genre = Host.open(FilterActivity.class, Host.nextStarted()).get();
        assertEquals("Arabesk", genre.getSupportActionBar().getTitle());
        assertEquals(List.of("Gurbet Radyo", "Dalga Arabesk", "Lale Amsterdam"), names(genre.findViewById(R.id.recycler)));

        tab(radio, 2);
        // "mir" leaves only İzmir in the provinces tab, whose row then opens its two stations.
        search(radio, "mir");
        assertEquals(List.of("İzmir"), texts(list(radio, 2), R.id.textview_province_title));
        row(list(radio, 2), R.id.textview_province_title, "İzmir").performClick();
        FilterActivity province = Host.open(FilterActivity.class, Host.nextStarted()).get();
        assertEquals("İzmir", province.getSupportActionBar().getTitle());
        assertEquals(List.of("Ege Akustik", "Liman FM"), names(province.findViewById(R.id.recycler)));
    }

    @Test
    public void heartTogglesTheFavouriteInTheDatabaseAndFavoritesTabWhichSearchesAndShowsWhenEmpty() {
        RadioActivity radio = openRadio();
        // With no favourites the favourites page shows its empty message.
        View empty = page(radio, 3).findViewById(R.id.error_message);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Henüz favori yok", ((TextView) empty.findViewById(R.id.textview_error_message)).getText().toString());

        heart(list(radio, 0), "Radyo Boğaz").performClick();
        heart(list(radio, 0), "Liman FM").performClick();
        assertTrue(heart(list(radio, 0), "Radyo Boğaz").isActivated());
        // Ids are stored in the order the hearts were tapped, 1 for Radyo Boğaz and 9 for Liman
        // FM.
        assertEquals(List.of(1, 9), favouriteIds());
        tab(radio, 3);
        assertEquals(List.of("Radyo Boğaz", "Liman FM"), names(radio, 3));
        assertEquals(View.GONE, empty.getVisibility());
        search(radio, "lim");
        assertEquals(List.of("Liman FM"), names(radio, 3));
        search(radio, "");

        // Unhearting from the favourites tab empties it, brings back the empty message and clears
        // the heart in the stations tab.
        heart(list(radio, 3), "Radyo Boğaz").performClick();
        heart(list(radio, 3), "Liman FM").performClick();
        assertEquals(List.of(), names(radio, 3));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertFalse(heart(list(radio, 0), "Radyo Boğaz").isActivated());
        assertEquals(List.of(), favouriteIds());
    }

    @Test
    public void heartInFilterScreenIsStoredAndShownInFavoritesOnComingBack() {
        ActivityController<RadioActivity> controller = radioMenu();
        RadioActivity radio = controller.get();
        // radioMenu does not wait, so the genres are waited for before tapping.
        Host.idleUntil("the genres", () -> list(radio, 1).getChildCount() > 0);
        row(list(radio, 1), R.id.textview_genre_title, "Klasik").performClick();
        // The radio screen is paused and stopped, so coming back runs restart and must pick up the
        // new favourite.
        controller.pause().stop();
        RecyclerView filtered = Host.open(FilterActivity.class, Host.nextStarted()).get().findViewById(R.id.recycler);
        heart(filtered, "Klasik Kanal").performClick();
        assertTrue(heart(filtered, "Klasik Kanal").isActivated());
        assertEquals(List.of(7), favouriteIds());

        controller.restart().start().resume();
        assertEquals(List.of("Klasik Kanal"), names(radio, 3));
        assertTrue(heart(list(radio, 0), "Klasik Kanal").isActivated());
    }

    @Test
    public void favouritesKeptFromTheFirstDatabaseVersionTakeNewStations() {
        // The first version's database: a stations table of ids alone.
        File path = RuntimeEnvironment.getApplication().getDatabasePath("FavoriteChannels");
        path.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(path, null);
        v1.execSQL("CREATE TABLE stations (id INTEGER PRIMARY KEY)");
        v1.execSQL("INSERT INTO stations (id) VALUES (7)");
        v1.setVersion(1);
        v1.close();

        // Opening the screen upgrades that database; the kept id 7 stays and the new id 9 is added
        // after it.
        RadioActivity radio = openRadio();
        heart(list(radio, 0), "Liman FM").performClick();
        assertEquals(List.of(7, 9), favouriteIds());
        tab(radio, 3);
        assertEquals(List.of("Klasik Kanal", "Liman FM"), names(radio, 3));
    }

    /** Launcher, then MainActivity's radio menu item. */
    private static ActivityController<RadioActivity> radioMenu() {
        // Launches through Host and picks the radio menu item; the caller waits for any lists it
        // needs.
        shadowOf(Host.launch()).clickMenuItem(R.id.radio);
        return Host.open(RadioActivity.class, Host.nextStarted());
    }

    /** The radio screen from the menu, once its stations are shown. */
    private static RadioActivity openRadio() {
        RadioActivity radio = radioMenu().get();
        Host.idleUntil("the stations", () -> list(radio, 0).getChildCount() > 0);
        return radio;
    }

    /** A later start of the radio screen in the same process. */
    private static RadioActivity startRadio() {
        // A new screen in the same process, so the static cache and the sort choice left by
        // earlier starts are still there.
        RadioActivity radio = Host.open(RadioActivity.class, new Intent(RuntimeEnvironment.getApplication(), RadioActivity.class)).get();
        Host.idleUntil("the stations", () -> list(radio, 0).getChildCount() > 0);
        return radio;
    }

    private static View page(RadioActivity radio, int index) {
        // The tag FragmentPagerAdapter gives the fragment at this index of the view pager.
        return radio.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index).getView();
    }

    private static RecyclerView list(RadioActivity radio, int index) {
        return page(radio, index).findViewById(R.id.recycler);
    }

    private static void tab(RadioActivity radio, int index) {
        ((TabLayout) radio.findViewById(R.id.tabs)).getTabAt(index).select();
    }

    /** The texts of the shown rows. */
    private static List<String> texts(RecyclerView list, int textId) {
        // Idles first so pending list updates are laid out before the rows are read.
        Host.idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    private static List<String> names(RecyclerView list) {
        return texts(list, R.id.textview_radio_title);
    }

    private static List<String> names(RadioActivity radio, int index) {
        return names(list(radio, index));
    }

    private static View row(RecyclerView list, int textId, String text) {
        // Waits until a laid-out row shows the text, then returns that child; this relies on child
        // order matching the order of texts.
        Host.idleUntil(text, () -> texts(list, textId).contains(text));
        return list.getChildAt(texts(list, textId).indexOf(text));
    }

    private static View heart(RecyclerView list, String station) {
        return row(list, R.id.textview_radio_title, station).findViewById(R.id.imageview_favorite);
    }

    private static List<Integer> favouriteIds() {
        List<Integer> ids = new ArrayList<>();
        // Reads the favourites from the database itself, not from the screen.
        for (Station s : new FavoritesDbAdapter(RuntimeEnvironment.getApplication()).getStations()) ids.add(s.getId());
        return ids;
    }

    /** The action bar's menu as shown for the current tab. */
    private static Menu menu(Activity activity) {
        // Idles so the menu reflects the current tab, then takes the first shown ActionMenuView.
        Host.idle();
        return find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu();
    }

    /** Picks the sort item; returns the icon it then shows. */
    private static int sort(Activity activity) {
        menu(activity).performIdentifierAction(R.id.sort, 0);
        return shadowOf(menu(activity).findItem(R.id.sort).getIcon()).getCreatedFromResId();
    }

    private static void search(Activity activity, String text) {
        // Expands the search item, then sets the query without submitting it, so the lists filter
        // as the user types.
        menu(activity).findItem(R.id.search).expandActionView();
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery(text, false);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first over the view tree, accepting only shown views, so views of hidden pages are
        // skipped.
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void pagesLeftBehindWhileSwipingComeBackWithTheirStations() {
        RadioActivity radio = openRadio();
        heart(list(radio, 0), "Liman FM").performClick();
        ((ViewPager) radio.findViewById(R.id.viewpager)).setOffscreenPageLimit(1);
        tab(radio, 3);
        assertEquals(List.of("Liman FM"), names(radio, 3));
        tab(radio, 0);
        assertEquals(9, names(radio, 0).size());
        tab(radio, 3);
        assertEquals(List.of("Liman FM"), names(radio, 3));
    }

    @Test
    public void favouritesToggledWhileTheFavoritesSearchIsActiveKeepItsRowsRight() {
        RadioActivity radio = openRadio();
        for (String station : List.of("Radyo Boğaz", "Liman FM", "Anadolu FM")) heart(list(radio, 0), station).performClick();
        tab(radio, 3);
        // Searching "a" in the favourites tab while hearts are toggled from both tabs.
        search(radio, "a");
        heart(list(radio, 0), "Ege Akustik").performClick();
        heart(list(radio, 3), "Radyo Boğaz").performClick();
        // Ege Akustik, hearted while the search is active, is not in the filtered rows, and Radyo
        // Boğaz is gone.
        assertEquals(List.of("Liman FM", "Anadolu FM"), names(radio, 3));
        search(radio, "");
        // Clearing the search shows every favourite, with Ege Akustik last.
        assertEquals(List.of("Liman FM", "Anadolu FM", "Ege Akustik"), names(radio, 3));
    }
}
