/*
 * Shows Tag items as rows with the tag's name and a fixed genre icon. Tapping a row opens
 * FilterActivity with the key "genre" and the tapped tag.
 */
package com.torvotia.radyo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.FilterActivity;
import com.torvotia.radyo.models.Tag;
import com.torvotia.radyo.models.Taggable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TagAdapter extends GenericAdapter<Tag> {

    public TagAdapter(Context context, ArrayList<Tag> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    protected GenericHolder newHolder(View v) {
        return new TagHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Tag tag = items.get(position);
        // A null entry is skipped, so the reused row stays as it was.
        if (tag == null)
            return;

        bindTag((TagHolder) holder, tag);
    }

    private void bindTag(final TagHolder holder, final Tag tag) {

        holder.title.setText(tag.getName());
        // Every row loads the same drawable. Because this goes through Picasso, it also replaces
        // any load still pending on a reused icon view.
        Picasso.with(context).load(R.drawable.ic_radio_genre).into(holder.icon);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilter(tag);
            }
        });
    }

    private void openFilter(Taggable taggable) {
        // The "genre" key tells FilterActivity which kind of filter taggable is. ProvinceAdapter
        // passes "prov" instead.
        FilterActivity.start(context, "genre", taggable);
    }

    private class TagHolder extends GenericHolder {

        private TextView title;
        private ImageView icon;

        TagHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.textview_genre_title);
            icon = (ImageView) view.findViewById(R.id.imageview_genre_icon);
        }
    }
}
