/*
 * Renders stations as rows with a logo, name, favorite toggle and a horizontal strip of tags. When
 * the hosting context implements the listener interfaces, it receives station clicks and favorite
 * toggles. On a toggle the adapter flips the station's favorite flag itself and redraws that row.
 * Users who fail the premium check get a bundled image instead of each station's downloaded
 * thumbnail.
 */
package com.torvotia.radyo.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.cache.ConfigUtils;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.models.Station;
import com.torvotia.radyo.widget.StationToggleListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RadioAdapter extends GenericAdapter<Station> {

    public interface OnStationClickListener {
        void onStationClick(Station station);
    }

    /**
     * Set only when the constructing context implements OnStationClickListener; otherwise row
     * clicks do nothing.
     */
    private OnStationClickListener listener;

    /**
     * Fixed at construction from the premium check; when true, logos are never downloaded.
     */
    private boolean offline = false;

    public RadioAdapter(Context context, ArrayList<Station> items, int resId) {
        super(context, items, resId);
        if (context instanceof OnStationClickListener) {
            listener = (OnStationClickListener) context;
        }
        offline = !ConfigUtils.isPremiumUser(context);
    }


    @Override
    protected GenericHolder newHolder(View view) {
        return new RadioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Station station = items.get(position);
        // A null entry leaves the recycled row showing whatever it last displayed.
        if (station == null) {
            return;
        }
        bindRadio((RadioViewHolder) holder, station);
    }


    private class RadioViewHolder extends GenericAdapter<Station>.GenericHolder {

        View radioItem;

        ImageView logo;

        ImageView favoriteButton;

        TextView titleView;

        RecyclerView tagsView;

        public RadioViewHolder(View itemView) {
            super(itemView);
            radioItem = itemView.findViewById(R.id.item_radio);
            logo = (ImageView) itemView.findViewById(R.id.imageview_radio_logo);
            favoriteButton = (ImageView) itemView.findViewById(R.id.imageview_favorite);
            titleView = (TextView) itemView.findViewById(R.id.textview_radio_title);
            tagsView = (RecyclerView) itemView.findViewById(R.id.recycler_tags);
            // Nested scrolling is off, so the inner tag list does not take part in scrolling with
            // the outer list.
            tagsView.setNestedScrollingEnabled(false);
        }
    }

    private void bindRadio(final RadioViewHolder holder, final Station station) {
        holder.radioItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStationClick(station);
                    // The whole current list is stored in the shared DataStore only after the
                    // listener has handled the click, and only when a listener exists.
                    DataStore.featuredStations = items;
                }
            }
        });

        bindTags(holder, station);

        holder.titleView.setText(station.getName());

        if (offline) {
            // Every row shows the same bundled drawable on this path.
            Picasso.with(context).load(R.drawable.image_radio).into(holder.logo);
        } else {
            // The launcher icon shows while the thumbnail loads and stays if loading fails.
            Picasso.with(context).load(station.getThumb()).error(R.mipmap.ic_launcher).
                    placeholder(R.mipmap.ic_launcher).into(holder.logo);
        }


        // The activated state mirrors the station's favorite flag each time the row is bound.
        holder.favoriteButton.setActivated(station.isFavorite());
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a StationToggleListener context the click changes nothing, so the flag
                // is never flipped without the host being told.
                if (context == null || !(context instanceof StationToggleListener)) {
                    return;
                }
                // The flag is flipped before the callback, so onStationToggled receives the new
                // value. The row is then rebound at its current adapter position to show it.
                station.setFavorite(!station.isFavorite());
                ((StationToggleListener) context).onStationToggled(station, station.isFavorite());
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    private void bindTags(RadioViewHolder holder, Station station) {
        if (station == null) {
            return;
        }

        // A fresh layout manager and StationTagAdapter are built on every bind, so recycled rows never
        // keep another station's tags.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.tagsView.setLayoutManager(layoutManager);
        holder.tagsView.setEnabled(false);
        StationTagAdapter tagAdapter = new StationTagAdapter(context, station.getTaggables());
        holder.tagsView.setAdapter(tagAdapter);
    }
}
