/*
 * Shows the user's favorite stations in a recycler list, keeps that list in step as stations are
 * favorited or unfavorited, and filters it by name from the search box. The full list lives in
 * stations, and filteredStations is non-null only while a search result is on show. Several
 * methods branch on that field to decide which list the adapter reflects and whether to notify it.
 * reload rebuilds the list from DataStore.stations and clears any filter, and updateEmptyState
 * shows the no-favorites message whenever the full list is null or empty.
 */
package com.torvotia.radyo.fragments2;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.adapters.RadioAdapter;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.models.Station;
import com.torvotia.radyo.vendor.radio.FavoriteStations;

import java.util.ArrayList;

public class FavoritesFragment extends SearchableListFragment {

    /**
     * Full favorites list; updateStationFavorite adds to and removes from it in place, while
     * reload and showStations replace it.
     */
    private ArrayList<Station> stations = new ArrayList<>();
    /**
     * Null when no search is active; otherwise the subset of stations matching the last query,
     * holding the same Station objects.
     */
    private ArrayList<Station> filteredStations;

    /**
     * Rebuilt by every displayStations call that has a context, so it wraps the list most recently
     * shown.
     */
    private RadioAdapter adapter;

    @Override
    public void showStations(ArrayList<Station> stations) {
        setLoading(false);

        try {
            this.stations = stations;
            // The full list is shown, so favorite updates notify it, not an earlier filtered one.
            filteredStations = null;
            displayStations(this.stations);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The empty state follows the list just taken, empty or not.
        updateEmptyState();
        setLoading(false);
    }

    /**
     * Reuses the shared error layout as the empty state. It hides the retry button, sets the
     * no-favorites text and shows the layout only when the full list is null or empty, even while
     * a filter is active. It does nothing before the views exist or when the fragment is not
     * added, since getString needs an attached fragment.
     */
    private void updateEmptyState() {
        if (errorMessageLayout == null || !isAdded()) {
            return;
        }

        TextView textViewErrorMessage = (TextView) errorMessageLayout.findViewById(R.id.textview_error_message);
        Button button = (Button) errorMessageLayout.findViewById(R.id.button);
        button.setVisibility(View.GONE);
        textViewErrorMessage.setText(getString(R.string.no_favorites));

        if (stations == null || stations.isEmpty()) {
            errorMessageLayout.setVisibility(View.VISIBLE);
        } else {
            errorMessageLayout.setVisibility(View.GONE);
        }

    }

    private void displayStations(ArrayList<Station> stations) {
        setLoading(false);

        // Without a context no adapter is built, so the previous adapter and list stay in place.
        if (getContext() == null) {
            return;
        }

        adapter = new RadioAdapter(getContext(), stations, R.layout.item_radio);
        listRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        listRecycler.setAdapter(adapter);
    }

    @Override
    public void updateStationFavorite(Station station, boolean favorite) {
        if (adapter == null || stations == null || station == null) {
            return;
        }

        // The flag is set on the passed object even when it is absent from both lists.
        station.setFavorite(favorite);

        try {
            if (favorite) {
                stations.add(station);
                // The station is appended, so the inserted position is the last index. A filtered
                // list on show has not changed.
                if (filteredStations == null) adapter.notifyItemInserted(stations.indexOf(station));
            } else {
                // Removal from the filtered list comes first and reports its own position; the
                // full list is then changed without notifying. For example, with stations [A, B,
                // C] and filter result [B], unfavoriting B notifies removal at 0 and then drops
                // index 1 from stations.
                removeFromFiltered(station);
                int index = stations.indexOf(station);
                // A station not in the full list leaves that list unchanged and skips the
                // empty-state update below.
                if (index == -1) return;

                stations.remove(station);
                // A filtered list on show already reported its own removal.
                if (filteredStations == null) adapter.notifyItemRemoved(index);
            }
            updateEmptyState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the station from the filtered list and notifies the adapter at its filtered
     * position. With no active filter, or a station not matched there by indexOf, nothing changes.
     */
    private void removeFromFiltered(Station station) {
        if (filteredStations == null) {
            return;
        }

        int index = filteredStations.indexOf(station);
        if (index == -1) return;

        updateEmptyState();
        filteredStations.remove(station);
        adapter.notifyItemRemoved(index);
    }

    @Override
    public void filterChannels(String query) {
        if (query == null || query.isEmpty()) {
            filteredStations = null;
            displayStations(stations);
        } else {
            filterStations(query);
        }
    }

    /**
     * Case-insensitive substring match on station names, building a new filtered list from the
     * full one and showing it. For example, the query FM keeps both Metro fm and FMX.
     */
    public void filterStations(String query) {
        if (stations == null || listRecycler == null) {
            return;
        }

        try {
            filteredStations = new ArrayList<>();
            for (Station s : stations) {
                if (s.getName().toLowerCase().contains(query.toLowerCase())) {
                    filteredStations.add(s);
                }
            }
            displayStations(filteredStations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reload() {
        if (getContext() == null) {
            return;
        }

        // The list is rebuilt from DataStore.stations through FavoriteStations, and the result
        // replaces the current list, a filtered one included.
        stations = FavoriteStations.markFavorites(DataStore.stations, getContext());
        filteredStations = null;
        displayStations(stations);
        updateEmptyState();
    }
}
