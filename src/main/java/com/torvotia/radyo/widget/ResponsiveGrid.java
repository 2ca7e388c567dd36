/*
 * Grid layout manager that recomputes its column count on each layout pass from the RecyclerView's
 * width and a fixed item width in pixels, with at least one column.
 */
package com.torvotia.radyo.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ResponsiveGrid extends GridLayoutManager {

    private int itemWidth;

    public ResponsiveGrid(Context context, int itemWidth) {
        super(context, 1);
        this.itemWidth = itemWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The span count is updated before the superclass lays out the children, so the new column
        // count applies in this same pass.
        updateSpanCount();
        super.onLayoutChildren(recycler, state);
    }

    private void updateSpanCount() {

        // As many columns as fit into the width, at least one
        int spanCount = getWidth() / itemWidth;
        // For example, a 1080 px wide view with 300 px items gives 1080 / 300 = 3 columns, and a
        // width of 0 before measurement gives 0, which is raised to 1; itemWidth must be positive.
        setSpanCount(spanCount < 1 ? 1 : spanCount);
    }
}
