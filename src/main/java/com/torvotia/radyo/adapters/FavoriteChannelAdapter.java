/*
 * Binds the favourite-channel list. Each row shows a title and a logo, the one channel flagged
 * selected is highlighted, and channels with a non-zero id get a favourite toggle. Row taps go to
 * onChannelSelected. selectChannel moves the selection flag and refreshes only the rows it
 * changed. Favourite changes are written into the Channel first and then reported. setChannels
 * replaces the list without notifying the RecyclerView, so callers must request a refresh
 * afterwards.
 */
package com.torvotia.radyo.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.models.Channel;
import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FavoriteChannelAdapter extends GenericAdapter<Channel> {

    private FavoriteChannelListener listener;

    public FavoriteChannelAdapter(Context context, ArrayList<Channel> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    protected GenericHolder newHolder(View v) {
        return new FavoriteChannelHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Channel channel = items.get(position);

        FavoriteChannelAdapter.FavoriteChannelHolder favChannelHolder = (FavoriteChannelAdapter.FavoriteChannelHolder) holder;

        favChannelHolder.title.setText(channel.getTitle());

        // Both branches set a background, so a reused row never keeps the highlight from the
        // channel it showed before.
        if (!channel.isSelected())
            favChannelHolder.itemView.setBackground(ContextCompat.getDrawable(favChannelHolder.itemView.getContext(), R.drawable.selectable));
        else
            favChannelHolder.itemView.setBackgroundColor(ContextCompat.getColor(favChannelHolder.itemView.getContext(), R.color.colorPrimary));


        if (!channel.getImgUrl().isEmpty())
            Picasso.with(context).load(channel.getImgUrl()).into(favChannelHolder.logo);
        else {
            // A load still pending for the holder's previous channel must not replace the icon.
            Picasso.with(context).cancelRequest(favChannelHolder.logo);
            favChannelHolder.logo.setImageResource(R.mipmap.ic_launcher);
        }


        favChannelHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onChannelSelected(channel);
            }
        });


        // A channel with id 0 gets no favourite button; the button is hidden with GONE.
        if (channel.getId() != 0) {
            favChannelHolder.favoriteButton.setVisibility(View.VISIBLE);
            // The old listener belongs to whichever channel this reused row showed before.
            // Detaching it first means the setFavorite call below cannot report to that channel.
            favChannelHolder.favoriteButton.setOnFavoriteChangeListener(null);
            favChannelHolder.favoriteButton.setFavorite(channel.isFavorite());
            favChannelHolder.favoriteButton.setOnFavoriteChangeListener(new MaterialFavoriteButton.OnFavoriteChangeListener() {
                @Override
                public void onFavoriteChanged(MaterialFavoriteButton buttonView, boolean favorite) {
                    // The model changes before the listener is told, so a listener that reads
                    // channel.isFavorite sees the new value.
                    channel.setFavorite(favorite);
                    if (listener != null)
                        listener.onFavoriteChanged(channel, favorite);
                }
            });
        } else {
            favChannelHolder.favoriteButton.setVisibility(View.GONE);
        }


    }

    /**
     * Every selected item is cleared and its row refreshed, then c is marked. For example, if rows
     * 0 and 3 are selected and c is at 5, rows 0, 3 and 5 are notified. If c is not in items
     * (indexOf compares with equals), it is still flagged but no row is refreshed.
     */
    public void selectChannel(Channel c) {
        if (items == null || c == null)
            return;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                items.get(i).setSelected(false);
                notifyItemChanged(i);
            }
        }
        c.setSelected(true);
        int pos = items.indexOf(c);
        if (pos != -1) {
            // The list entry may be a separate object that equals c, so it is flagged as well as c
            // itself.
            items.get(pos).setSelected(true);
            notifyItemChanged(pos);
        }
    }

    public void setChannels(ArrayList<Channel> items) {
        this.items = items;
    }

    public void setListener(FavoriteChannelListener listener) {
        this.listener = listener;
    }

    public interface FavoriteChannelListener {
        void onChannelSelected(Channel c);
        void onFavoriteChanged(Channel channel, boolean favorite);
    }

    public class FavoriteChannelHolder extends GenericHolder {
        public ImageView logo;
        public TextView title;
        public TextView time;
        public MaterialFavoriteButton favoriteButton;

        public FavoriteChannelHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            favoriteButton = (MaterialFavoriteButton) itemView.findViewById(R.id.btnFav);
        }

    }
}
