/*
 * Binds Category items into cards with a title and a thumbnail loaded by Picasso. The launcher
 * icon is used instead when there is no context or the thumbnail URL is empty. Tapping a card
 * opens CategoryActivity with the category id and title as extras. If DataStore has no channels
 * yet, a loading toast is shown first and navigation still goes ahead. GenericAdapter inflates the
 * rows and obtains holders through newHolder.
 */
package com.torvotia.radyo.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.CategoryActivity;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.models.Category;
import com.torvotia.radyo.vendor.radio.RadioLog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class CategoryAdapter extends GenericAdapter<Category> {

    private Random random = new Random();

    public CategoryAdapter(Context context, ArrayList<Category> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    protected GenericHolder newHolder(View v) {
        return new CategoryHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // A null entry returns early without clearing the holder, so a recycled card keeps its
        // previous title, image and click listener.
        final Category category = items.get(position);
        if (category == null)
            return;

        // The cast holds because newHolder builds a CategoryHolder for every row of this adapter.
        final CategoryHolder holder = (CategoryHolder) viewholder;
        holder.title.setText(category.getTitle());

        // getThumbUrl must not return null, since isEmpty is called on it directly.
        if (context != null && !category.getThumbUrl().isEmpty())
            Picasso.with(context).load(category.getThumbUrl()).into(holder.image);
        else
            holder.image.setImageResource(R.mipmap.ic_launcher);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioLog.logError("catAdapter", "Click");
                if (context == null)
                    return;
                // The toast does not stop the navigation below; CategoryActivity still opens while
                // the channel store is empty.
                if (DataStore.getChannels().isEmpty())
                    Toast.makeText(context, context.getString(R.string.please_wait_loading), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, CategoryActivity.class);
                intent.putExtra("categoryId", category.getID());
                intent.putExtra("title", category.getTitle());
                context.startActivity(intent);
            }
        });
    }

    class CategoryHolder extends GenericHolder {

        private TextView title;
        private ImageView image;
        private CardView card;

        public CategoryHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.cardview_category);
            title = (TextView) itemView.findViewById(R.id.textview_category);
            image = (ImageView) itemView.findViewById(R.id.imageview_category);
        }
    }
}
