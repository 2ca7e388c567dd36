/*
 * Binds Channel items into cards with a logo, a title, a coloured strip and a favourite icon. Taps
 * are forwarded to a ChannelListener rather than handled here. A card tap reports the channel. A
 * favourite tap reports the channel with the opposite of its current flag, and the listener must
 * store the change and rebind. Until setListener is called, both taps do nothing.
 */
package com.torvotia.radyo.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.models.Channel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChannelAdapter extends GenericAdapter<Channel> {

    private ChannelListener listener;

    public ChannelAdapter(Context context, ArrayList<Channel> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    protected GenericHolder newHolder(View v) {
        return new ChannelHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        final Channel channel = items.get(position);
        ChannelHolder holder = (ChannelHolder) viewholder;

        // An empty URL shows the launcher icon instead; a null URL would throw on isEmpty.
        if (!channel.getImgUrl().isEmpty())
            Picasso.with(context).load(channel.getImgUrl()).into(holder.logo);
        else
            holder.logo.setImageResource(R.mipmap.ic_launcher);

        holder.title.setText(channel.getTitle());

        // The strip cycles through the seven GenericAdapter colours by position, not by channel.
        // For example, position 9 gives 9 % 7 = 2, the third colour.
        holder.decor.setBackgroundResource(colors[position % colors.length]);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onChannelClick(channel);
            }
        });

        // The icon shows the stored flag and is not toggled on click, so it only changes when the
        // row is bound again.
        holder.favoriteIcon.setActivated(channel.isFavorite());
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is worked out at click time from the channel, so tapping a channel
                // already marked favourite reports false.
                if (listener != null)
                    listener.onFavoriteToggled(channel, !channel.isFavorite());
            }
        });
    }

    public void setListener(ChannelListener listener) {
        this.listener = listener;
    }

    private class ChannelHolder extends GenericHolder {

        private ImageView logo;
        private TextView title;
        private CardView card;
        private View decor;
        private ImageView favoriteIcon;

        public ChannelHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.imageview_channel);
            title = (TextView) itemView.findViewById(R.id.textview_channel);
            card = (CardView) itemView.findViewById(R.id.cardview_channel);
            decor = itemView.findViewById(R.id.view_channel_decor);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.imageview_channel_favorite);
        }

    }

    public interface ChannelListener {
        void onChannelClick(Channel channel);
        void onFavoriteToggled(Channel channel, boolean favorite);
    }
}
