/*
 * Lists timeline channels with a name and an icon per row. The icon URL is the channel's icon path
 * appended to a fixed host, and Picasso loads it unless images are disabled. setChannels and
 * setImagesDisabled only store their values, so the caller must notify the adapter before visible
 * rows change.
 */
package com.torvotia.radyo.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.models.TimeLineChannel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TimeLineChannelAdapter extends RecyclerView.Adapter {

    private List<TimeLineChannel> channels;
    /**
     * Checked on every bind; when true, the logo view is not touched, so a recycled row keeps
     * whatever image it last held.
     */
    boolean imagesDisabled = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChannel((ChannelViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChannelHolder(parent, viewType);
    }

    public TimeLineChannelAdapter(List<TimeLineChannel> channels) {
        this.channels = channels;
    }

    public ChannelViewHolder createChannelHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row, parent, false);
        return new ChannelViewHolder(itemView);
    }

    public void bindChannel(ChannelViewHolder holder, int position) {
        TimeLineChannel channel = channels.get(position);
        holder.nameView.setText(channel.getName());
        Log.e("ImageUrl", "http://www.media-host.example" + channel.getImg());
        // The icon path is joined to the host string exactly as returned, with no separator added
        // between them.
        if (!imagesDisabled)
            Picasso.with(holder.itemView.getContext()).load("http://www.media-host.example" + channel.getIcon()).into(holder.logoView);
    }

    @Override
    public int getItemCount() {
        // A null channel list shows as an empty list.
        if (channels == null) {
            return 0;
        }
        return channels.size();
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public ImageView logoView;


        public ChannelViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.title);
            logoView = (ImageView) view.findViewById(R.id.imageView);
        }
    }

    public void setChannels(List<TimeLineChannel> channels) {
        // Only the reference is replaced; rows redraw after the adapter is notified.
        this.channels = channels;
    }

    public void setImagesDisabled(boolean disabled) {
        imagesDisabled = disabled;
    }
}
