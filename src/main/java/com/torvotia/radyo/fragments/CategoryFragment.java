/*
 * Shows categories in a vertical list, using the layout whose id is given to newInstance. The host
 * drives it through showLoading, showError and showCategories. Tapping retry on the error view
 * asks MainActivity to download the channels again.
 */
package com.torvotia.radyo.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.MainActivity;
import com.torvotia.radyo.adapters.CategoryAdapter;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.cache.ErrorViewHelper;
import com.torvotia.radyo.models.Category;
import com.torvotia.radyo.models.Channel;

import java.util.ArrayList;

public class CategoryFragment extends BaseFragment {
    public CategoryFragment() {
    }

    public static CategoryFragment newInstance(int layoutResId) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates layoutResId, so that layout must contain the animation_view,
        // recycler_categories and error_layout ids.
        super.onCreateView(inflater, container, savedInstanceState);
        animationView = rootView.findViewById(R.id.animation_view);
        recyclerView = rootView.findViewById(R.id.recycler_categories);
        errorLayout = rootView.findViewById(R.id.error_layout);

        return rootView;
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // isAdded guards against updating views after the fragment has left its activity.
        if (!isAdded() || animationView == null || errorLayout == null) {
            return;
        }
        errorLayout.setVisibility(View.INVISIBLE);
        animationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        super.showError();
        if (!isAdded()) {
            return;
        }
        // With showView false, the first view is hidden and the second is shown, so this hides the
        // animation and keeps the list visible; ErrorViewHelper then handles the error layout.
        toggleViews(false, animationView, recyclerView);
        ErrorViewHelper.showError(errorLayout, getString(R.string.error_loading), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry casts the host to MainActivity, so this fragment only works when
                // hosted there.
                errorLayout.setVisibility(View.INVISIBLE);
                ((MainActivity) getActivity()).downloadChannels();
            }
        });
    }

    @Override
    public void showCategories(ArrayList<Category> response, ArrayList<Channel> responseChannels, ArrayList<Channel> responseSports) {
        super.showCategories(response, responseChannels, responseSports);
        if (recyclerView == null || animationView == null) {
            return;
        }

        // The categories are cached in DataStore before being shown, so the cache holds the latest
        // response even when the views are not yet ready.
        DataStore.setCategories(response);

        CategoryAdapter adapter = new CategoryAdapter(getActivity(), response, R.layout.item_category);

        // Each call builds a new layout manager and a new adapter over the given list, replacing
        // the previous ones.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        recyclerView.setVisibility(View.VISIBLE);
        animationView.setVisibility(View.INVISIBLE);
    }
}
