/*
 * Shows the stations that match one filter, either a province id or a tag id, taken from the
 * extras that start sets. Matching stations are copied from DataStore.stations into a local list.
 * That list feeds a RadioAdapter, or, when nothing matches, only an error message is shown.
 * Playback, favourite toggling and player padding are built on RadioPlayerActivity.
 */
package com.torvotia.radyo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.base.RadioPlayerActivity;
import com.torvotia.radyo.adapters.RadioAdapter;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.favorites.FavoritesDbAdapter;
import com.torvotia.radyo.models.Model;
import com.torvotia.radyo.models.Station;
import com.torvotia.radyo.models.Taggable;
import com.torvotia.radyo.widget.StationToggleListener;

import java.util.ArrayList;

public class FilterActivity extends RadioPlayerActivity implements StationToggleListener {

    private String type;
    private String name;
    private RadioAdapter adapter;
    private int filterId;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView errorText;
    /**
     * Starts empty so loadStations can add to it and test isEmpty without a null check.
     */
    private ArrayList<Station> stations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so type, filterId and name are already set when
        // the base setup and loadStations run. loadStations also needs errorText and recyclerView,
        // which initViews sets.
        readExtras();
        super.onCreate(savedInstanceState);
        loadStations();
        loadAds();
    }

    private void loadStations() {
        // Only the type "prov" filters by province; any other value, including null, filters by
        // tag. Both compare against filterId.
        if ("prov".equals(type)) {
            addProvinceStations();
        } else {
            addTaggedStations();
        }
        if (stations.isEmpty()) {
            // With no matches setupList is skipped and adapter stays null, which onStationToggled
            // checks for.
            errorText.setVisibility(View.VISIBLE);
        } else {
            setupList();
        }
    }

    private void addTaggedStations() {
        for (Station station : DataStore.stations) {
            if (station.hasTag(filterId)) {
                stations.add(station);
            }
        }
    }

    private void addProvinceStations() {
        for (Station station : DataStore.stations) {
            if (station.getProv() == filterId) {
                stations.add(station);
            }
        }
    }

    private void readExtras() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        // A missing id defaults to 0.
        filterId = intent.getIntExtra("id", 0);
        name = intent.getStringExtra("name");
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        errorText = (TextView) findViewById(R.id.textview_error_message);
        setActionBarTitle(name);
        enableHomeUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static void start(Context context, String type, Taggable taggable) {
        // Any null argument makes this return without starting anything.
        if (context == null || type == null || taggable == null) return;
        Intent intent = new Intent(context, FilterActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", taggable.getId());
        intent.putExtra("name", taggable.getTag());
        context.startActivity(intent);
    }

    public void setupList() {
        adapter = new RadioAdapter(this, stations, R.layout.item_radio);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStationClick(Station station) {
        // The ad-aware play is tried first, and the station is played directly only when it
        // reports false. Afterwards bottom padding equal to player_size is added, and reload sets
        // it back to 0.
        if (!playStationWithAdIfDue(station)) {
            super.onStationClick(station);
        }
        recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.player_size));
    }

    @Override
    protected void reload() {
        if (recyclerView != null) {
            recyclerView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onStationToggled(Station station, boolean favored) {
        new FavoritesDbAdapter(this).saveStation(station);
        // The favourites row is written even when the station is not in this list. The list row is
        // refreshed only when it is shown here.
        if (adapter != null && stations.indexOf(station) != -1) {
            adapter.notifyItemChanged(stations.indexOf(station));
        }
    }

    @Override
    protected void onModelSelected(Model model) {
        // The model is cast to Station, so a model of any other type would throw
        // ClassCastException.
        super.onStationClick((Station) model);
    }

    @Override
    public void onSettingsClick() {
        openSettings();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_filter;
    }
}
