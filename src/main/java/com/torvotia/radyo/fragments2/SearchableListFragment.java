/*
 * Adds a search box to the options menu of list fragments and sends every query change to
 * filterChannels, which the subclasses here override to filter their lists.
 */
package com.torvotia.radyo.fragments2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.torvotia.radyo.R;

public class SearchableListFragment extends ListFragment {

    protected MenuItem searchItem;
    protected SearchView searchView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables onCreateOptionsMenu for every subclass.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Subclasses swap the menu through getMenuResId, but that menu must contain a search item
        // whose action view is a SearchView, as the lines below rely on both.
        inflater.inflate(getMenuResId(), menu);

        searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.search));
        // Filtering runs on every keystroke and on submit. Clearing the text passes an empty
        // string, which the subclasses treat as showing the full list again. Returning false
        // leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterChannels(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterChannels(newText);
                return false;
            }
        });
    }

    /**
     * Default menu; RadiosFragment overrides this with its own menu.
     */
    protected int getMenuResId() {
        return R.menu.menu_search;
    }
}
