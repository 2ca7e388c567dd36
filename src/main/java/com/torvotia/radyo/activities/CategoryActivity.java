/*
 * Lists radio channels for one category, or every channel when the category id is 0, and lets the
 * user search, open and favourite them. The channel list comes from DataStore, and typing a search
 * swaps in a filtered list with a fresh ChannelAdapter. Favourite toggles are saved to the
 * favourites database, applied to whichever list is on screen, and broadcast with
 * MainActivity.refreshAction. Clicking a channel goes through ChannelOpener, which calls back
 * onChannelReady before playback with an ad.
 */
package com.torvotia.radyo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.torvotia.radyo.R;
import com.torvotia.radyo.adapters.ChannelAdapter;
import com.torvotia.radyo.activities.base.BaseActivity;
import com.torvotia.radyo.cache.ChannelOpener;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.favorites.FavoritesDbAdapter;
import com.torvotia.radyo.models.Channel;
import com.torvotia.radyo.models.Config;

import java.util.ArrayList;

public class CategoryActivity extends BaseActivity implements ChannelAdapter.ChannelListener, ChannelOpener.ChannelOpenCallback {

    private ChannelAdapter adapter;
    private ArrayList<Channel> channels;
    private FavoritesDbAdapter favoriteStore;
    private RecyclerView recyclerView;
    /**
     * Null while no search text is entered; otherwise it holds the matches on screen.
     * updateFavorite uses this null check to decide which list the adapter positions refer to.
     */
    private ArrayList<Channel> filteredChannels;
    private Config config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Intent intent = getIntent();
        setupToolbar(intent);
        favoriteStore = new FavoritesDbAdapter(this);
        // A missing extra yields -1 and closes the screen. finish() does not return from onCreate,
        // so the config and ad setup below still run. An id of 0 selects all channels instead of
        // one category.
        int categoryId = intent.getIntExtra("categoryId", -1);
        if (categoryId != -1) {
            channels = (categoryId == 0) ? DataStore.getChannels() : DataStore.getChannelsByCategory(categoryId);
            setupRecycler();
        } else {
            finish();
        }
        config = Config.fromSP(this);
        initAds(config.getAds().getAppId());
        loadBannerAd(config.getAds().getAdsBanner().getUnitId());
    }

    private void setupToolbar(Intent intent) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setTitle(intent.getStringExtra("title"));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_category_channels);
        adapter = new ChannelAdapter(this, channels, R.layout.item_channel);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onFavoriteToggled(Channel channel, boolean favorite) {
        favoriteStore.saveChannel(channel);
        updateFavorite(channel, favorite);
        broadcastFavorite(channel, favorite);
    }

    private void broadcastFavorite(Channel channel, boolean favorite) {
        Intent intent = new Intent();
        intent.setAction(MainActivity.refreshAction);
        // The channel is sent as its JSON text, together with the new favourite flag.
        intent.putExtra("channel", channel.toJson());
        intent.putExtra("favorite", favorite);
        sendBroadcast(intent);
    }

    @Override
    public void onChannelClick(Channel channel) {
        ChannelOpener opener = new ChannelOpener(this);
        // The activity is passed as the ChannelOpenCallback, so onChannelReady below is where
        // playback is started.
        opener.showChannelWithAds(channel, this);
    }

    @Override
    public void onChannelReady(ChannelOpener opener, Channel channel) {
        playChannelWithAd(opener, channel);
    }

    public void updateFavorite(Channel channel, boolean favorite) {
        int index;
        if (channel == null || adapter == null || channels == null) {
            Log.e("CatAct", "Null");
            return;
        }
        // Positions must match the list the adapter currently shows, so the lookup uses the
        // filtered list while a search is active. indexOf depends on Channel equality. Filtered
        // entries are the same objects as those in channels, so setting the flag there also
        // updates the full list.
        if (filteredChannels == null) {
            index = channels.indexOf(channel);
            if (index != -1) {
                channels.get(index).setFavorite(favorite);
            }
        } else {
            index = filteredChannels.indexOf(channel);
            if (index != -1) {
                filteredChannels.get(index).setFavorite(favorite);
            }
        }
        if (index != -1) {
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_category, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView carry out its default submit action;
                // filtering already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterChannels(newText);
                return false;
            }
        });
        return true;
    }

    private void filterChannels(String newText) {
        // Matching is a case-insensitive substring test on the title, so "rock" matches "Classic
        // Rock FM". An empty query restores the full list and clears filteredChannels.
        if (!newText.isEmpty()) {
            filteredChannels = new ArrayList<>();
            for (Channel channel : channels) {
                if (channel.getTitle().toLowerCase().contains(newText.toLowerCase())) {
                    filteredChannels.add(channel);
                }
            }
            // A new adapter is built on each change and must get the listener again; otherwise
            // clicks and favourite toggles on the new rows would not reach this activity.
            adapter = new ChannelAdapter(this, filteredChannels, R.layout.item_channel);
            adapter.setListener(this);
        } else {
            filteredChannels = null;
            adapter = new ChannelAdapter(this, channels, R.layout.item_channel);
            adapter.setListener(this);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
