/*
 * Lists TimeLine entries, each shown as name, title and time in the item_current_stream layout. It
 * builds its own holders rather than extending GenericAdapter. setLines replaces the list
 * reference without notifying the RecyclerView, so callers must call a notify method afterwards.
 */
package com.torvotia.radyo.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.models.TimeLine;

import java.util.List;

public class TimeLineAdapter extends RecyclerView.Adapter {

    private List<TimeLine> lines;

    public class TimeLineHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView title;
        public TextView time;

        public TimeLineHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TimeLineHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    /**
     * lines must not be null: unlike GenericAdapter, getItemCount calls size on it without a
     * check.
     */
    public TimeLineAdapter(List<TimeLine> lines) {
        this.lines = lines;
    }

    /**
     * Every view type gets the same layout; viewType is ignored.
     */
    public TimeLineHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_current_stream, viewGroup, false);
        return new TimeLineHolder(view);
    }

    public void bindHolder(TimeLineHolder holder, int position) {
        // Items are read by position from whichever list was set last.
        TimeLine timeLine = lines.get(position);
        holder.name.setText(timeLine.getName());
        holder.title.setText(timeLine.getTitle());
        holder.time.setText(timeLine.getTime());
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    public void setLines(List<TimeLine> lines) {
        this.lines = lines;
    }
}
