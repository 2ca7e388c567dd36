/*
 * Shows the user's favourite channels and lets them be searched by title and reordered by
 * dragging. showChannels builds favorites from the full channel list, and displayChannels puts a
 * given list into a new ChannelAdapter. filterChannels switches between the full list and
 * filteredFavorites, which is null whenever no search is active. updateFavorite and the drag
 * callback check that null to decide which list's rows to notify. A drag swaps the two channels'
 * order values and passes the full favorites list to a FavoritesDbAdapter.
 */
package com.torvotia.radyo.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.MainActivity;
import com.torvotia.radyo.adapters.ChannelAdapter;
import com.torvotia.radyo.favorites.FavoritesDbAdapter;
import com.torvotia.radyo.models.Channel;
import com.torvotia.radyo.vendor.radio.RadioLog;

import java.util.ArrayList;
import java.util.Collections;

public class FavoritesFragment extends BaseFragment {

    private LinearLayout noFavoritesLayout;
    private ChannelAdapter adapter;
    /**
     * favorites is null until showChannels runs, and several methods check for that.
     * filteredFavorites is non-null only while a search is active.
     */
    private ArrayList<Channel> favorites, filteredFavorites;
    private FavoritesDbAdapter store;
    private ProgressBar progressBar;
    private ItemTouchHelper itemTouchHelper;


    public static FavoritesFragment newInstance(int layoutResId) {
        FavoritesFragment inFragment = new FavoritesFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        inFragment.setArguments(args);
        return inFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // recyclerView and rootView are base-class fields, and rootView is read only after the
        // super call.
        recyclerView = rootView.findViewById(R.id.recycler_favorites);
        recyclerView.setLayoutManager(new LinearLayoutManager(attachedContext));
        noFavoritesLayout = rootView.findViewById(R.id.layout_no_favorites);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host has to be a MainActivity; any other activity makes this cast throw.
        final MainActivity activity = (MainActivity) getActivity();
        store = activity.getFavoriteStore();
        // If showChannels has not run yet, favorites is null and this returns at once.
        updateEmptyView();
    }

    @Override
    public void showLoading() {
        super.showLoading();
        setProgressVisible(true);
    }

    @Override
    public void showError() {
        super.showError();
        setProgressVisible(false);


    }

    @Override
    public void showChannels(ArrayList<Channel> source, ArrayList<Channel> favs) {
        super.showChannels(source, favs);
        setProgressVisible(false);
        favorites = new ArrayList<>();
        // The full list is shown, so no search result is.
        filteredFavorites = null;
        try {


            for (Channel f : favs) {
                int idx = source.indexOf(f);
                if (idx != -1) {
                    favorites.add(source.get(idx));
                }
            }
            displayChannels(favorites);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the message's space in the layout when it is hidden.
     */
    private void updateEmptyView() {

        if (favorites == null || noFavoritesLayout == null)
            return;

        if (favorites.isEmpty()) {

            noFavoritesLayout.setVisibility(View.VISIBLE);
        } else {

            noFavoritesLayout.setVisibility(View.INVISIBLE);

        }


    }

    /**
     * Matches titles by case-insensitive substring: "rock" matches "Classic Rock" but not "Pop". A
     * non-null filteredFavorites puts updateFavorite and the drag callback into search mode. A
     * null title makes the loop throw; the exception is logged and the adapter shown before stays.
     */
    public void filterFavorites(String query) {

        if (favorites == null || recyclerView == null)
            return;

        try {
            filteredFavorites = new ArrayList<>();

            for (Channel c : favorites)
                if (c.getTitle().toLowerCase().contains(query.toLowerCase()))
                    filteredFavorites.add(c);
            displayChannels(filteredFavorites);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns unless the fragment is attached and the list view exists. Each call builds a new
     * adapter, so the adapter field refers to the list passed in last, and the listener is set on
     * it again.
     */
    public void displayChannels(ArrayList<Channel> channels) {

        if (!isAdded() || getActivity() == null || recyclerView == null)
            return;

        updateEmptyView();

        adapter = new ChannelAdapter(getActivity(), channels, R.layout.item_channel);
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);

        // One ItemTouchHelper serves every adapter: attached again to the same list it does nothing,
        // and attached to a new list it leaves the old one.
        if (itemTouchHelper == null)
            itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }

    @Override
    public void updateFavorite(final Channel newItem, boolean inFavorites) {

        if (newItem == null || adapter == null || favorites == null) {
            Log.e("FavFrag", "Null");
            return;
        }

        newItem.setFavorite(inFavorites);
        try {

            if (inFavorites) {

                // A new favourite is appended, so it shows last until it is dragged elsewhere.
                // During a search the shown result is left as it is.
                favorites.add(newItem);
                if (filteredFavorites == null)
                    adapter.notifyItemInserted(favorites.indexOf(newItem));
            } else {

                removeFromFiltered(newItem);
                // The index is read before remove because notifyItemRemoved needs the row's old
                // position. A channel not in favorites ends the method before updateEmptyView.
                int idx = favorites.indexOf(newItem);
                if (idx == -1)
                    return;

                favorites.remove(newItem);
                // During a search only the shown result's row, removed above, is notified.
                if (filteredFavorites == null)
                    adapter.notifyItemRemoved(idx);

            }

            updateEmptyView();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes the channel out of the shown search result and notifies its row. Does nothing when no
     * search is active or the channel is not in the result.
     */
    private void removeFromFiltered(final Channel newItem) {

        if (filteredFavorites == null || adapter == null)
            return;
        int idx = filteredFavorites.indexOf(newItem);
        if (idx == -1)
            return;

        updateEmptyView();
        filteredFavorites.remove(newItem);
        adapter.notifyItemRemoved(idx);

    }

    @Override
    public void filterChannels(String query) {
        super.filterChannels(query);

        if (query == null || query.isEmpty()) {
            filteredFavorites = null;
            displayChannels(favorites);
            return;
        }

        filterFavorites(query);

    }

    /**
     * Does nothing before onCreateView has found the progress bar.
     */
    public void setProgressVisible(boolean visible) {

        if (progressBar == null)
            return;

        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    /**
     * Drag-only callback used with every adapter. It reads the fragment's current adapter and
     * lists each time it runs.
     */
    ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
        // Defines the drag directions
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // You can change swipe and drag directions here
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            // Runs after a completed move and only logs it.
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            RadioLog.logError("FavoritesFragment", "onMoved: " + fromPos + " to " + toPos);
        }

        // Called whenever a list entry is moved up or down
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

            // Returns true with no change when detached or before favorites exists. Otherwise the
            // two channels swap order values when both rows are within the full list's size, then
            // the shown list is swapped, saved and notified. Example: rows 0 and 1 with orders 5
            // and 7 end up with the dragged channel at row 1 and order 7.
            RadioLog.logError("FavsFragment", "OnMove");
            if (getContext() == null || favorites == null)
                return true;

            FavoritesDbAdapter fa = new FavoritesDbAdapter(getContext());

            ArrayList<Channel> shown = adapter.getItems();
            if (viewHolder.getAdapterPosition() < favorites.size() && target.getAdapterPosition() < favorites.size()) {

                Channel c1 = shown.get(viewHolder.getLayoutPosition());
                Channel c2 = shown.get(target.getLayoutPosition());

                RadioLog.logError("FavoritesFragment", "Changing place of channel " + c1.getTitle() + " with " + c2.getTitle());
                RadioLog.logError("FavoritesFragment", "Order from = " + c1.getOrder() + " order to =" + c2.getOrder());
                int orderTo = c2.getOrder();
                int orderFrom = c1.getOrder();
                c1.setOrder(orderTo);
                c2.setOrder(orderFrom);
                // During a search the filtered list is shown: the dragged entries swap in the full
                // list too, at their places there.
                if (shown != favorites)
                    Collections.swap(favorites, favorites.indexOf(c1), favorites.indexOf(c2));
            }
            // Move item in `fromPos` to `toPos` in adapter.
            Collections.swap(shown, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // The full favorites list is passed after both swaps, also during a search.
            fa.updateOrder(favorites);
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition()); // change position

            // Returning true tells ItemTouchHelper the move took place, so it goes on to call
            // onMoved.
            return true;
        }

        // Called when a user swipes left or right on a ViewHolder
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // getMovementFlags sets no swipe flags, so swiping is not enabled and this only logs.
            RadioLog.logError("FavoritesFragment", "onSwipe " + swipeDir);
        }
    };
}
