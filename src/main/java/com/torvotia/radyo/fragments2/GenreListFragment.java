/*
 * Shows the genre tag list from DataStore.tags in a recycler and adds the radio options menu.
 */
package com.torvotia.radyo.fragments2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuInflater;

import com.torvotia.radyo.R;
import com.torvotia.radyo.adapters.TagAdapter;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.models.Station;

import java.util.ArrayList;

public class GenreListFragment extends ListFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu below to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void showStations(ArrayList<Station> modelList) {
        setLoading(false);
        if (getContext() == null || listRecycler == null) {
            return;
        }

        TagAdapter adapter = new TagAdapter(getContext(), DataStore.tags, R.layout.item_genre);
        listRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        listRecycler.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_radio, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
