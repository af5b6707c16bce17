package com.sellevia.agedcareathome.imagepicker;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sellevia.agedcareathome.R;

/**
 * Binds one picked item per row; the holder subclass below exists only to fill the adapter's
 * second type parameter.
 */
public class MyPickerAdapter extends BaseQuickAdapter<com.lzy.imagepicker.k.b_2, MyPickerAdapter.SelectedPicViewHolder> {

    private d.i.a.b.c_2 options;

    protected MyPickerAdapter() {
        super(0);
    }

    @Override
    protected void convert(final SelectedPicViewHolder holder, final com.lzy.imagepicker.k.b_2 item) {
        // Each row layout must contain R.id.iv_img.
        ImageView imageView = holder.getView(R.id.iv_img);
        String url = item.path;
        d.i.a.b.d_2.g().d(url, imageView, options);

    }



    public class SelectedPicViewHolder extends BaseViewHolder {

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
        }
    }
}
