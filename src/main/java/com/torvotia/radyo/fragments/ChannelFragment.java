/*
 * Shows channels in a responsive grid and lets the user filter them by title. showChannels stores
 * the full list, caches it in DataStore and builds an adapter. filterChannels swaps in a new
 * adapter over either the matching subset or the full list. updateFavorite looks the channel up in
 * whichever list the current adapter shows, so the right cell is refreshed. A non-null
 * filteredChannels marks filtered mode.
 */
package com.torvotia.radyo.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.MainActivity;
import com.torvotia.radyo.adapters.ChannelAdapter;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.cache.ErrorViewHelper;
import com.torvotia.radyo.models.Channel;
import com.torvotia.radyo.widget.ResponsiveGrid;

import java.util.ArrayList;

public class ChannelFragment extends BaseFragment {
    private ChannelAdapter channelAdapter;
    /**
     * The full list from the last showChannels call. It is null until then, which makes filtering
     * and favorite updates do nothing.
     */
    private ArrayList<Channel> channels;
    /**
     * Holds the same Channel objects as channels, so a favorite flag set through either list is
     * seen by both.
     */
    private ArrayList<Channel> filteredChannels;

    public ChannelFragment() {
    }

    public static ChannelFragment newInstance(int layoutResId) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the base class, this inflates a fixed layout and ignores the layoutResId
        // argument.
        rootView = inflater.inflate(R.layout.fragment_channels, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_channels);
        animationView = rootView.findViewById(R.id.animation_view);
        errorLayout = rootView.findViewById(R.id.error_layout);
        return rootView;
    }

    @Override
    public void showLoading() {
        super.showLoading();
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
        toggleViews(false, animationView, recyclerView);
        ErrorViewHelper.showError(errorLayout, getString(R.string.error_loading), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorLayout.setVisibility(View.INVISIBLE);
                ((MainActivity) getActivity()).downloadChannels();
            }
        });
    }

    @Override
    public void showChannels(ArrayList<Channel> responseChannels, ArrayList<Channel> responseSports) {
        super.showChannels(responseChannels, responseSports);
        // Returns early when the fragment is not attached or its view has not been created yet.
        if (getActivity() == null || rootView == null) {
            return;
        }
        if (recyclerView == null) {
            recyclerView = rootView.findViewById(R.id.recycler_channels);
        }

        DataStore.setChannels(responseChannels);
        channels = responseChannels;
        // The full list is shown, which ends filtered mode.
        filteredChannels = null;

        channelAdapter = new ChannelAdapter(getActivity(), responseChannels, R.layout.item_channel_square);
        // listener comes from BaseFragment and is null when the activity does not implement
        // ChannelListener.
        channelAdapter.setListener(listener);

        recyclerView.setLayoutManager(new ResponsiveGrid(getActivity(), getResources().getDimensionPixelSize(R.dimen.channel_width)));

        recyclerView.setAdapter(channelAdapter);

        // With showView false this hides the animation and shows the grid.
        toggleViews(false, animationView, recyclerView);
    }

    /**
     * Update favorite of channel
     *
     * @param channel channel whose favorite state changed
     * @param favAdd  new favorite state
     */
    @Override
    public void updateFavorite(Channel channel, boolean favAdd) {
        if (channel == null || channelAdapter == null || channels == null) {
            Log.e("ChanFrag", "Null");
            return;
        }
        int index;

        if (filteredChannels == null) {
            // indexOf relies on Channel.equals and returns -1 when the channel is not in the list,
            // for example when the current filter excludes it; then no cell is refreshed.
            index = channels.indexOf(channel);
            if (index != -1) {
                channels.get(index).setFavorite(favAdd);
            }
        } else {
            index = filteredChannels.indexOf(channel);
            if (index != -1) {
                filteredChannels.get(index).setFavorite(favAdd);
            }
        }

        if (index != -1) {
            // index is a position in the list the current adapter holds, so only that cell is
            // redrawn.
            channelAdapter.notifyItemChanged(index);
        }
    }

    @Override
    public void filterChannels(String text) {
        if (channels == null || recyclerView == null) {
            return;
        }

        // Matching is a case-insensitive substring test: "rock" matches "Classic Rock FM". Empty
        // text leaves filtered mode and shows the full list again.
        if (!text.isEmpty()) {
            filteredChannels = new ArrayList<>();
            for (Channel c : channels) {
                if (c.getTitle().toLowerCase().contains(text.toLowerCase())) {
                    filteredChannels.add(c);
                }
            }

            // A new adapter is built for every change of the filter text instead of updating the
            // old one, and it gets the listener again.
            channelAdapter = new ChannelAdapter(getActivity(), filteredChannels, R.layout.item_channel_square);
            channelAdapter.setListener(listener);
        } else {
            filteredChannels = null;
            channelAdapter = new ChannelAdapter(getActivity(), channels, R.layout.item_channel_square);
            channelAdapter.setListener(listener);
        }

        recyclerView.setAdapter(channelAdapter);
    }
}
