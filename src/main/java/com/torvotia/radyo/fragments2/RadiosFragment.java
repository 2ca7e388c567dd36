/*
 * Shows all radio stations sorted by popularity or by name, filters them from the search box and
 * marks favorite changes in place. The sort mode is kept in default SharedPreferences and read
 * again before every sort, so the toolbar sort button, which cycles the mode, and each new display
 * agree on the order. stations holds a sorted copy of the list passed in, and filteredStations is
 * non-null only while a search result is shown. Favorite updates look in whichever of the two the
 * adapter was built over.
 */
package com.torvotia.radyo.fragments2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.torvotia.radyo.R;
import com.torvotia.radyo.adapters.RadioAdapter;
import com.torvotia.radyo.cache.StationComparators;
import com.torvotia.radyo.models.Station;

import java.util.ArrayList;
import java.util.Collections;

public class RadiosFragment extends SearchableListFragment {

    private ArrayList<Station> stations = new ArrayList<>();
    private ArrayList<Station> filteredStations;

    private RadioAdapter adapter;
    private SortMode sortMode = SortMode.POPULAR;

    @Override
    public void showStations(ArrayList<Station> modelList) {
        setLoading(false);
        // A shallow copy, so the in-place sort below reorders only this fragment's list while the
        // Station objects stay shared with the caller.
        this.stations = (ArrayList<Station>) modelList.clone();
        // The full list is shown, so favorite updates look it up, not an earlier filtered one.
        filteredStations = null;
        displayStations(stations);
    }

    /**
     * Sorts the given list in place before wrapping it in a new adapter, so a filtered list also
     * comes out in the current sort order. Exceptions thrown here are caught and printed.
     */
    private void displayStations(@NonNull ArrayList<Station> stations) {
        try {
            sortStations(stations);
            adapter = new RadioAdapter(getContext(), stations, R.layout.item_radio);
            listRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            listRecycler.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateStationFavorite(Station station, boolean favorite) {

        if (stations == null || adapter == null) {
            return;
        }

        // The position comes from the list on show, which is the list the adapter was built over.
        // Filtered entries are the same objects as in stations, so setting the flag there also
        // changes the full list. For example, with filter result [B, D], favoriting D sets its
        // flag and refreshes row 1.
        int index = -1;

        if (filteredStations == null) {
            index = stations.indexOf(station);
            if (index != -1) {
                stations.get(index).setFavorite(favorite);
            }
        } else {
            index = filteredStations.indexOf(station);
            if (index != -1) {
                filteredStations.get(index).setFavorite(favorite);
            }
        }

        if (index != -1) {
            adapter.notifyItemChanged(index);
        }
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
     * Keeps stations whose name contains the query case-insensitively, in the full list's order;
     * displayStations then re-sorts the result.
     */
    private void filterStations(String query) {
        if (stations == null) {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cycles the mode and saves it before re-sorting, since sortStations reads the mode from
        // preferences rather than from the field. The button does nothing until an adapter exists.
        if(item.getItemId() == R.id.sort && adapter != null) {
            sortMode = sortMode.next();
            Log.e("RadiosFragment", "State: " + sortMode);
            saveSortMode(sortMode);
            Log.e("RadiosFragment", "SP: " + loadSortMode());
            item.setIcon(sortMode.iconRes);
            refreshAdapter();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The superclass has already inflated the menu named by getMenuResId, so the sort item can
        // take its icon from the stored mode here.
        sortMode = loadSortMode();
        if (menu.findItem(R.id.sort) != null) {
            menu.findItem(R.id.sort).setIcon(sortMode.iconRes);
        }
    }

    /**
     * Sorts the adapter's own items in place and redraws all rows, keeping any current filter.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            return;
        }

        sortStations(adapter.getItems());
        adapter.notifyDataSetChanged();
    }

    private void sortStations(@NonNull ArrayList<Station> stations) {
        // Re-read on every sort, so the stored value wins over the field.
        sortMode = loadSortMode();
        switch (sortMode) {
            case POPULAR:
                Collections.sort(stations, StationComparators.hitsComparator);
                break;
            case ASCENDING:
                Collections.sort(stations, StationComparators.nameComparator);
                break;
            case DESCENDING:
                Collections.sort(stations, StationComparators.nameComparator);
                Collections.reverse(stations);
                break;
        }
    }

    /**
     * Maps the stored ordinal back to a mode, defaulting to POPULAR when nothing is stored or
     * there is no context. The ordinal depends on declaration order, so reordering the constants
     * changes what stored values mean.
     */
    private SortMode loadSortMode() {
        if (getContext() == null) {
            return SortMode.POPULAR;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        int ordinal = sp.getInt("key.radio.sort.state.i", SortMode.POPULAR.ordinal());
        return SortMode.values()[ordinal];
    }

    private void saveSortMode(SortMode mode) {
        if (getContext() == null) {
            return;
        }
        // commit writes synchronously, so the loadSortMode calls made right after this already see
        // the new mode.
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit().putInt("key.radio.sort.state.i", mode.ordinal())
                .commit();
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_search_sort;
    }

    /**
     * Declaration order sets both the stored ordinal and the cycle order ASCENDING, DESCENDING,
     * POPULAR.
     */
    private enum SortMode {
        ASCENDING(R.drawable.ic_sort_az),
        DESCENDING(R.drawable.ic_sort_za),
        POPULAR(R.drawable.ic_sort_pop);
        /**
         * Cached once, so next does not build a new values array on each call.
         */
        private static SortMode[] VALUES = SortMode.values();

        private int iconRes;

        SortMode(int iconRes) {
            this.iconRes = iconRes;
        }

        // Cycles through the modes in declaration order
        public SortMode next() {
            // Wraps past the last constant: POPULAR has ordinal 2, and (2 + 1) % 3 = 0 gives
            // ASCENDING.
            int next = (this.ordinal() + 1) % VALUES.length;
            return VALUES[next];
        }
    }
}
