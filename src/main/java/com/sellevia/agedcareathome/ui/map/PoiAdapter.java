/*
 * Supplies list rows for a list of map points of interest, each row showing one POI's name and
 * address. Rows are inflated once and then reused through a ViewHolder kept in the view's tag. The
 * first row gets its own icon and text colours so that it stands apart from the rest.
 */
package com.sellevia.agedcareathome.ui.map;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.sellevia.agedcareathome.R;

import java.util.List;

/**
 * @description poi适配器
 */
public class PoiAdapter extends BaseAdapter {
    private Context context;
    private List<PoiInfo> pois;

    /**
     * Keeps a reference to the given list, and every row count and row lookup reads that same
     * list.
     */
    PoiAdapter(Context context, List<PoiInfo> pois) {
        this.context = context;
        this.pois = pois;
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID only stays tied to the same POI while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.locationpois_item, parent, false);
            LinearLayout element = view.findViewById(R.id.locationpois_linearlayout);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Both branches set the icon and both colours, because a recycled view may still carry the
        // other style from the position it showed before.
        if (position == 0) {
            viewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.gps_orange));
            viewHolder.nameView.setTextColor(Color.parseColor("#FF9D06"));
            viewHolder.addressView.setTextColor(Color.parseColor("#FF9D06"));
        } else {
            viewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.gps_grey));
            viewHolder.nameView.setTextColor(Color.parseColor("#4A4A4A"));
            viewHolder.addressView.setTextColor(Color.parseColor("#7b7b7b"));
        }
        PoiInfo poiInfo = pois.get(position);
        viewHolder.nameView.setText(poiInfo.name);
        viewHolder.addressView.setText(poiInfo.address);
        return view;
    }

    /**
     * Caches the three child views so that a reused row skips the findViewById lookups.
     */
    class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView addressView;

        ViewHolder(View parent) {
            nameView = parent.findViewById(R.id.pois_name);
            addressView = parent.findViewById(R.id.pois_address);
            iconView = parent.findViewById(R.id.iv_gps);
        }
    }
}
