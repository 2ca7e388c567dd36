/*
 * Base RecyclerView adapter that holds the context, the item list and one row layout id. It builds
 * each holder by inflating that layout and passing the view to the subclass's newHolder.
 * Subclasses provide the binding and the holder type. They can cycle through the shared colors
 * palette of colour resources.
 */
package com.torvotia.radyo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvotia.radyo.R;

import java.util.ArrayList;

public abstract class GenericAdapter<T> extends RecyclerView.Adapter {

    protected int[] colors = {
            R.color.colorAmber,
            R.color.colorBlue,
            R.color.colorGreen,
            R.color.colorIndigo,
            R.color.colorPink,
            R.color.colorPurple,
            R.color.colorRed};

    private int[] columnSpans = {8, 7, 6, 7};

    protected Context context;

    /**
     * getItems returns this same reference, so changes made through it show up in the adapter once
     * it is notified.
     */
    protected ArrayList<T> items;
    protected int layoutId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public GenericAdapter(Context context, ArrayList<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    protected abstract GenericHolder newHolder(View view);

    /**
     * The layout is inflated with the parent's context and attachToRoot false, so RecyclerView
     * adds the view itself. type is ignored here; adapters that need a layout per view type
     * override this method, as ProvinceAdapter does.
     */
    public GenericHolder createHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return newHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        if (items == null)
            return 0;
        return items.size();
    }

    public ArrayList<T> getItems() {
        return items;
    }


    protected class GenericHolder extends RecyclerView.ViewHolder {
        public GenericHolder(View itemView) {
            super(itemView);
        }

    }
}
