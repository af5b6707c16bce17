/*
 * List adapter for service categories that keeps a reference to each row's name TextView, indexed
 * by position. highlightItem can then restyle every row at once. The first category is highlighted
 * automatically once every data item has bound a view. The stored list must have an entry for each
 * data item before highlightItem is called from outside.
 */
package com.sellevia.agedcareathome.ui.service;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.data.model.ServiceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Category list that keeps the bound name view of each row, by data position, so it can restyle
 * them all at once.
 */
public class ScrollLeftAdapter extends BaseQuickAdapter<ServiceModel, BaseViewHolder> {

    /**
     * Index i holds the name view last bound at layout position i. Entries are replaced on rebind
     * and never removed.
     */
    private List<TextView> textViews = new ArrayList<>();

    @Override
    protected void convert(BaseViewHolder helper, ServiceModel item) {
        helper.setText(R.id.list_item_name, item.getServiceName()).addOnClickListener(R.id.item);
        // The bound view is stored at its data position. highlightItem reads this list by data
        // position, so it needs one entry per item, in order.
        int position = helper.getLayoutPosition();
        // A rebind at an already-seen position overwrites that slot. A new position is appended,
        // which matches its index only when positions bind in ascending order.
        if (position < textViews.size()) {
            textViews.set(position, helper.getView(R.id.list_item_name));
        } else {
            textViews.add(helper.getView(R.id.list_item_name));
            // Once views for all items are stored, the first row gets the highlight. With three
            // items, this happens on the bind that makes the list size 3.
            if (textViews != null && getData() != null && textViews.size() == getData().size()) {
                highlightItem(0);
            }
        }
        // Marks every row's item view as selected. TextView marquee scrolling only runs on a
        // selected or focused view, so the highlighted row can scroll its text.
        helper.getView(R.id.item).setSelected(true);
    }


    /**
     * Walks every data index and reads textViews by that index, so it needs at least
     * getData().size() stored views. For position 2 of 5, row 2 gets the theme background, white
     * text and an endless marquee (repeat limit -1). Rows 0, 1, 3 and 4 get a white background,
     * grey text and end ellipsis.
     */
    public void highlightItem(int position) {
        for (int i = 0; i < getData().size(); i++) {
            if (position == i) {
                textViews.get(i).setBackgroundResource(R.drawable.tag_theme);
                textViews.get(i).setTextColor(ContextCompat.getColor(mContext, R.color.white));
                textViews.get(i).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textViews.get(i).setFocusable(true);
                textViews.get(i).setFocusableInTouchMode(true);
                textViews.get(i).setMarqueeRepeatLimit(-1);
            } else {
                textViews.get(i).setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                textViews.get(i).setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                textViews.get(i).setEllipsize(TextUtils.TruncateAt.END);
                textViews.get(i).setFocusable(false);
                textViews.get(i).setFocusableInTouchMode(false);
                textViews.get(i).setMarqueeRepeatLimit(0);
            }
        }
    }

    protected ScrollLeftAdapter() {
        super(0);
    }

}
