/*
 * Shows News items as rows with a title and an image loaded by Picasso. Tapping a row opens
 * NewsActivity with the item's url and title as extras.
 */
package com.torvotia.radyo.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.NewsActivity;
import com.torvotia.radyo.models.News;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsAdapter extends GenericAdapter<News> {

    public NewsAdapter(Context context, ArrayList<News> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    protected GenericHolder newHolder(View v) {
        return new NewsHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final News news = items.get(position);
        // A null entry is skipped without clearing the holder, so a reused row keeps its earlier
        // text, image and click target.
        if (news == null)
            return;

        bindNews((NewsHolder) holder, news);
    }

    private void bindNews(final NewsHolder holder, final News news) {

        holder.title.setText(news.getTitle());
        // Unlike the channel adapters, there is no launcher-icon fallback; the image value goes to
        // Picasso unchanged.
        Picasso.with(context).load(news.getImage()).into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No FLAG_ACTIVITY_NEW_TASK is added, so the adapter's context must be an Activity
                // for this start to work.
                Intent intent = new Intent(context, NewsActivity.class);
                intent.putExtra("url", news.getUrl());
                intent.putExtra("title", news.getTitle());
                context.startActivity(intent);
            }
        });
    }

    private class NewsHolder extends GenericHolder {

        private TextView title;
        private ImageView image;

        public NewsHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
