/*
 * Shows timeline entries in a RecyclerView, one row per entry with its name and hour.
 * onCreateViewHolder inflates the row and caches its two text views in a TimeLineViewHolder, and
 * onBindViewHolder fills them from the entry at the row's position.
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

public class ProgrammeAdapter extends RecyclerView.Adapter {

    private List<TimeLine> timeLines;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds TimeLineViewHolder instances.
        bindTimeLine((TimeLineViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTimeLineHolder(parent, viewType);
    }

    public ProgrammeAdapter(List<TimeLine> timeLines) {
        this.timeLines = timeLines;
    }

    public TimeLineViewHolder createTimeLineHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView adds the row itself, while the parent's layout
        // params are still applied.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_time_line, parent, false);
        return new TimeLineViewHolder(itemView);
    }

    public void bindTimeLine(TimeLineViewHolder holder, int position) {
        TimeLine tl = timeLines.get(position);
        holder.titleView.setText(tl.getName());
        holder.timeView.setText(tl.getHour());
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than throwing.
        if (timeLines == null) {
            return 0;
        }
        return timeLines.size();
    }

    public class TimeLineViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, timeView;

        public TimeLineViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            timeView = (TextView) view.findViewById(R.id.time);

        }
    }
}
