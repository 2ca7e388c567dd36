/*
 * Shows province groups with their provinces as one flat list and filters it by province name from
 * the search box. showStations ignores the passed stations, rebuilds allModels from
 * DataStore.provinceGroups and shows it. filterChannels shows either allModels again or a
 * province-only subset, and each display builds a new ProvinceAdapter over the chosen list.
 */
package com.torvotia.radyo.fragments2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.torvotia.radyo.adapters.ProvinceAdapter;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.models.Model;
import com.torvotia.radyo.models.Province;
import com.torvotia.radyo.models.ProvinceGroup;
import com.torvotia.radyo.models.Station;

import java.util.ArrayList;

public class ProvinceListFragment extends SearchableListFragment {

    /**
     * Flat list of group headers and their provinces, in group order; replaced on each
     * showStations call and the source for every filter.
     */
    private ArrayList<Model> allModels = new ArrayList<>();
    private ArrayList<Model> filteredModels;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void showStations(ArrayList<Station> modelList) {
        super.showStations(modelList);
        setLoading(false);

        ArrayList<Model> models = new ArrayList<>();

        // Each group is followed by its own provinces, so groups G1 with P1, P2 and G2 with P3
        // give [G1, P1, P2, G2, P3].
        for (ProvinceGroup pg : DataStore.provinceGroups) {
            models.add(pg);
            models.addAll(pg.getProvs());
        }

        allModels = models;
        showModels(models);

    }

    private void showModels(ArrayList<Model> models) {
        // A null list or missing recycler leaves the current adapter in place.
        if (listRecycler == null || models == null) {
            return;
        }

        try {
            ProvinceAdapter adapter = new ProvinceAdapter(getContext(), models);
            listRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            listRecycler.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void filterChannels(String query) {
        if (query == null || query.isEmpty()) {
            filteredModels = null;
            showModels(allModels);
        } else {
            filterModels(query);
        }
    }

    public void filterModels(String query) {
        if (allModels == null || listRecycler == null) {
            return;
        }

        try {
            filteredModels = new ArrayList<>();
            // Only Province entries are tested, so group headers never appear in a filtered
            // result; in the example above, a query matching only P3 shows [P3] alone.
            for (Model m : allModels) {
                if (m instanceof Province) {
                    Province p = (Province) m;
                    if (p.getName().toLowerCase().contains(query.toLowerCase())) {
                        filteredModels.add(p);
                    }
                }
            }

            showModels(filteredModels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
