/*
 * Lists radio stations in four pager tabs and plays the one the user picks. onCreate loads the
 * stations either from the local cache through LoadCacheTask or from the network through retry,
 * and both paths end in showStations or showError, which feed the pager adapter. After a network
 * parse, onParsed writes DataStore's lists to storage. It asks for the storage permission first
 * when it is missing, and onRequestPermissionsResult finishes the write once the permission is
 * granted. The notified station id is kept until a station list containing it arrives, whether the
 * id came with onCreate's intent or a later onNewIntent.
 */
package com.torvotia.radyo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.base.RadioPlayerActivity;
import com.torvotia.radyo.adapters.StationPagerAdapter;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.cache.LocalCache;
import com.torvotia.radyo.cache.Permissions;
import com.torvotia.radyo.favorites.FavoritesDbAdapter;
import com.torvotia.radyo.fragments.BaseFragment;
import com.torvotia.radyo.fragments2.FavoritesFragment;
import com.torvotia.radyo.fragments2.GenreListFragment;
import com.torvotia.radyo.fragments2.ListFragment;
import com.torvotia.radyo.fragments2.ProvinceListFragment;
import com.torvotia.radyo.fragments2.RadiosFragment;
import com.torvotia.radyo.models.Station;
import com.torvotia.radyo.vendor.FragmentFactory;
import com.torvotia.radyo.vendor.radio.FavoriteStations;
import com.torvotia.radyo.vendor.radio.cache.CacheStationsTask;
import com.torvotia.radyo.vendor.radio.cache.LoadCacheTask;
import com.torvotia.radyo.vendor.radio.cache.StationParseTask;
import com.torvotia.radyo.widget.StationToggleListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tabs Radyolar / Türler / İller / Favoriler over the stations. They come from the local cache when
 * there is one (LoadCacheTask then refreshes the cache in the background for the next start), or
 * else from the radio API, and are cached once storage may be written. An "id" extra (from the
 * radio notification) shows that station in the card.
 */
public class RadioActivity extends RadioPlayerActivity implements ListFragment.Listener, LoadCacheTask.LoadCallback, StationToggleListener {

    /**
     * Built in initViews; every data callback below reaches the tabs through it.
     */
    private StationPagerAdapter pagerAdapter;
    /**
     * Id from the intent's "id" extra. It is -1 when the intent carried none, and it is reset to
     * -1 after the station has been shown so that a later list does not show it again.
     */
    private int notifiedStationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notifiedStationId = getIntent().getIntExtra("id", -1);
        loadAds();
        // With a cache, the stations come from disk. LoadCacheTask calls onCacheEmpty when it
        // finds nothing, which falls back to the network.
        if (LocalCache.hasStationCache()) {
            new LoadCacheTask(this).execute();
        } else {
            retry();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent while this screen exists replaces the pending id. If the stations are
        // already loaded the station is shown at once; otherwise showStations shows it later.
        notifiedStationId = intent.getIntExtra("id", -1);
        showNotifiedStation();
    }

    @Override
    protected void initViews() {
        enableHomeUp();
        List<BaseFragment> fragments = new ArrayList<>();
        // Tab order matters: onRestart addresses the stations tab as fragment 0, and the titles
        // from R.array.radio_tabs follow the same order.
        fragments.add(FragmentFactory.newFragment(RadiosFragment.class, R.layout.fragment_stations));
        fragments.add(FragmentFactory.newFragment(GenreListFragment.class, R.layout.fragment_stations));
        fragments.add(FragmentFactory.newFragment(ProvinceListFragment.class, R.layout.fragment_stations));
        fragments.add(FragmentFactory.newFragment(FavoritesFragment.class, R.layout.fragment_stations));
        pagerAdapter = new StationPagerAdapter(getSupportFragmentManager(), fragments,
                Arrays.asList(getResources().getStringArray(R.array.radio_tabs)));

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // All pages are kept, so no tab rebuilds its list, and drops its search, as the user moves
        // between tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /**
     * Downloads the stations; StationParseTask decodes and parses the answer, then calls onParsed
     * and showStations, or showError.
     */
    public void retry() {
        // Puts the tabs back through onLoadStart before the request, so a retry from the error
        // panel starts from a reset state.
        onLoadStart();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(getString(R.string.url_radio_api), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body is parsed as an empty string rather than failing here. The bytes are
                // decoded with the platform default charset.
                new StationParseTask(RadioActivity.this).execute(responseBody == null ? "" : new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every HTTP failure, whatever its status code, shows the same networking message.
                showError(getString(R.string.error_networking));
            }
        });
    }

    @Override
    public void showStations(ArrayList<Station> stations) {
        pagerAdapter.updateStations(stations);
        // The favourites update is computed by FavoriteStations.markFavorites from the same list
        // that was just handed to the tabs.
        pagerAdapter.updateFavorites(FavoriteStations.markFavorites(stations, this));
        // Checked on every delivery of stations, since the notified station may only appear in a
        // later list.
        showNotifiedStation();
    }

    /**
     * The adapter hands the text to every tab's showMessage: the error panel with retry.
     */
    @Override
    public void showError(String message) {
        pagerAdapter.showMessage(message);
    }

    @Override
    public void onLoadStart() {
        pagerAdapter.reload();
    }

    @Override
    public void onParsed() {
        // The parsed lists are written only with storage permission. Otherwise the permission is
        // requested, and the write waits for onRequestPermissionsResult.
        if (Permissions.hasStoragePermission(this)) {
            cacheStations();
        } else {
            Permissions.requestStoragePermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission itself rather than the grant results, so any request that ends
        // with the permission granted triggers the write.
        if (Permissions.hasStoragePermission(this)) {
            cacheStations();
        }
    }

    private void cacheStations() {
        // Writes DataStore's stations, tags and province groups as they stand at call time, so it
        // must follow parsing.
        new CacheStationsTask().execute(DataStore.stations, DataStore.tags, DataStore.provinceGroups);
    }

    @Override
    public void onCacheEmpty() {
        // An empty cache falls back to the network download.
        retry();
    }

    /**
     * A tab whose view was just made gets the stations loaded so far.
     */
    @Override
    public void refresh() {
        // Nothing is pushed while no stations are loaded; the tab then waits for showStations.
        if (DataStore.stations != null && !DataStore.stations.isEmpty()) {
            pagerAdapter.updateStations(DataStore.stations);
            pagerAdapter.updateFavorites(FavoriteStations.markFavorites(DataStore.stations, this));
        }
    }

    /**
     * Shown once, when the stations include it.
     */
    private void showNotifiedStation() {
        // A Station built only from the id is looked up with indexOf, which relies on
        // Station.equals. A result of -1 leaves the id pending for a later list.
        int index = DataStore.stations.indexOf(new Station(notifiedStationId, false));
        if (index == -1) return;
        // Cleared before showing, so that a later list does not show the same station again.
        notifiedStationId = -1;
        showStation(DataStore.stations.get(index));
    }

    /**
     * Same ad rule as FilterActivity.
     */
    @Override
    public void onStationClick(Station station) {
        // When playStationWithAdIfDue returns false, the inherited click handling plays the
        // station.
        if (!playStationWithAdIfDue(station)) {
            super.onStationClick(station);
        }
    }

    @Override
    public void onStationToggled(Station station, boolean isAdded) {
        // The toggle is persisted before the tabs are updated.
        new FavoritesDbAdapter(this).saveStation(station);
        pagerAdapter.updateStation(station, isAdded);
    }

    /**
     * Favourites toggled in FilterActivity show on coming back, in Favoriler and on the Radyolar rows.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        pagerAdapter.refreshFavorites();
        // Pushes every station's current favourite flag into the stations tab, fragment 0, because
        // its rows were drawn before the user left.
        for (Station station : DataStore.stations) {
            pagerAdapter.getFragment(0).updateStationFavorite(station, station.isFavorite());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen instead of navigating to a parent.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_radio;
    }
}
