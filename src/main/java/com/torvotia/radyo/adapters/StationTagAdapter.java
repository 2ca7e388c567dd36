/*
 * Shows a station's taggables as small non-interactive labels, using one layout for Tag items and
 * another for all others. getItemViewType sorts each item into type 1 or 2, and createHolder
 * inflates the matching layout. onBindViewHolder then sets the label text and, for tags only, a
 * background color from a fixed palette.
 */
package com.torvotia.radyo.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.models.Tag;
import com.torvotia.radyo.models.Taggable;

import java.util.ArrayList;

public class StationTagAdapter extends GenericAdapter<Taggable> {

    /**
     * Seven colors, matching the modulo 7 used in onBindViewHolder.
     */
    private int[] tagColors = new int[]{R.color.tag4,
            R.color.tag5, R.color.tag6, R.color.tag7,
            R.color.colorRed, R.color.Color_CadetBlue, R.color.Color_Violet};

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public StationTagAdapter(Context context, ArrayList<Taggable> tags) {
        super(context, tags, 0);
    }

    @Override
    public GenericHolder createHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.item_province_tag;
        // Type 1 picks the tag layout; type 2 keeps the province layout.
        if (viewType == 1) {
            //its a TAG
            layout = R.layout.item_tag;
        }
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries count as type 1 so they still get a holder; onBindViewHolder then skips
        // them.
        if (items == null || items.get(position) == null) {
            return 1;
        }
        if (items.get(position) instanceof Tag) {
            return 1;//Tag
        } else {
            return 2;//Province
        }
    }

    @Override
    protected GenericHolder newHolder(View view) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Taggable tagObj = items.get(position);
        if (tagObj == null) return;
        if (tagObj instanceof Tag) {
            // the tag id picks one of the fixed background colors
            ((TagViewHolder) holder).label.setBackgroundColor(ContextCompat.getColor(context, tagColors[tagObj.getId() % 7]));
        }
        ((TagViewHolder) holder).label.setText(tagObj.getTag());
        // The label row is made unclickable, unfocusable and disabled, so it does not react to
        // touch or focus.
        holder.itemView.setClickable(false);
        holder.itemView.setFocusable(false);
        holder.itemView.setEnabled(false);

    }

    private class TagViewHolder extends GenericAdapter<Taggable>.GenericHolder {
        TextView label;

        public TagViewHolder(View itemView) {
            super(itemView);
            // The root of each inflated layout must itself be a TextView, because the whole item
            // view is cast.
            label = (TextView) itemView;
        }
    }
}
