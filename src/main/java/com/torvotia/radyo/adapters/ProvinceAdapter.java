/*
 * Shows one list that mixes ProvinceGroup headers with Province rows, choosing the layout from the
 * view type. A header shows a flag chosen from the group's name. A province row opens
 * FilterActivity with the key "prov" and that province. Both kinds share one holder class, which
 * looks up a title view and an icon view in whichever layout was inflated.
 */
package com.torvotia.radyo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.FilterActivity;
import com.torvotia.radyo.models.Model;
import com.torvotia.radyo.models.Province;
import com.torvotia.radyo.models.ProvinceGroup;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProvinceAdapter extends GenericAdapter<Model> {


    public ProvinceAdapter(Context context, ArrayList<Model> items) {
        // Layout id 0 is never inflated, because the overridden createHolder picks the layout from
        // the view type.
        super(context, items, 0);
    }

    @Override
    protected GenericHolder newHolder(View v) {
        // The createHolder override below does not call this; it builds ProvinceHolder itself.
        return null;
    }

    @Override
    public GenericHolder createHolder(ViewGroup parent, int type) {
        int layoutId = R.layout.item_province;
        // Type 1 (ProvinceGroup) gets the header layout; types 0 and 2 get the ordinary province
        // row.
        if (type == 1)
            layoutId = R.layout.item_province_title;

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        return new ProvinceHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        Model model = items.get(position);
        if (model == null)
            return;

        // Every item that is not a Province is cast to ProvinceGroup, so the list may hold only
        // these two types.
        if (model instanceof Province)
            bindProvince((ProvinceHolder) viewholder, (Province) model);
        else
            bindProvinceGroup((ProvinceHolder) viewholder, (ProvinceGroup) model);
    }

    @Override
    public int getItemViewType(int position) {

        // A null item maps to type 0 and gets the province layout; onBindViewHolder then returns
        // early for it.
        if (items == null || items.get(position) == null)
            return 0;

        if (items.get(position) instanceof ProvinceGroup) {
            return 1;

        }
        return 2;
    }

    private class ProvinceHolder extends GenericHolder {

        private TextView title;
        private ImageView icon;

        ProvinceHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.textview_province_title);
            icon = (ImageView) view.findViewById(R.id.imageview_province_icon);
        }
    }

    private void bindProvince(final ProvinceHolder holder, final Province province) {
        holder.title.setText(province.getName());


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectProvince(province);
            }
        });
    }

    private void selectProvince(Province p) {
        FilterActivity.start(context, "prov", p);
    }

    private void bindProvinceGroup(ProvinceHolder holder, ProvinceGroup group) {
        holder.title.setText(group.getName());

        // The name is lower-cased in the default locale before the comparison; every other group
        // name gets the world flag.
        if (group.getName().toLowerCase().equals("türkiye")) {
            Picasso.with(context).load(R.drawable.flag_turkey).into(holder.icon);
        } else {
            Picasso.with(context).load(R.drawable.flag_world).into(holder.icon);
        }
    }


}
