/*
 * ArrayAdapter for a spinner of channels. Both the closed view and the drop-down entries use a
 * custom row with a title and a logo. Rows are reused through convertView. Logos load through
 * Picasso, with the launcher icon shown first and again if loading fails.
 */
package com.torvotia.radyo.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.models.Channel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChannelReminderAdapter extends ArrayAdapter<Channel> {
    private LayoutInflater inflater;

    public ChannelReminderAdapter(Context context, int resource, int textViewResourceId, List<Channel> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // buildView returns null only when no convertView was passed and inflater is null; in that
        // case the stock ArrayAdapter view is used instead.
        if (buildView(position, convertView, parent) == null)
            return super.getView(position, convertView, parent);

        return buildView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    private View buildView(int position, View convertView, ViewGroup parent) {
        if (convertView == null && inflater != null) {
            convertView = inflater.inflate(R.layout.item_channel_reminder, parent, false);
        }

        Channel channel = getItem(position);
        // A null item returns the reused or newly inflated row unfilled, so it may still show an
        // earlier channel.
        if (channel == null || convertView == null) return convertView;

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(channel.getTitle());

        ImageView logo = (ImageView) convertView.findViewById(R.id.image);
        if (!channel.getImgUrl().isEmpty()) {
            // The launcher icon is loaded first as a placeholder, so a reused row does not keep
            // showing the previous channel's logo while the URL loads. The second into call on the
            // same ImageView replaces that request.
            Picasso.with(getContext()).load(R.mipmap.ic_launcher).into(logo);
            Picasso.with(getContext()).load(channel.getImgUrl()).error(R.mipmap.ic_launcher).into(logo);
        } else {
            logo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_launcher));
        }

        return convertView;
    }
}
