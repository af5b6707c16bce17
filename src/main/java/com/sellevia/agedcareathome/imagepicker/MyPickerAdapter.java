/*
 * Binds image items into the list_item_image layout through BaseQuickAdapter, loading each item's
 * path into the iv_img view with Universal Image Loader and the options field.
 */
package com.sellevia.agedcareathome.imagepicker;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sellevia.agedcareathome.R;

public class MyPickerAdapter extends BaseQuickAdapter<com.lzy.imagepicker.bean.ImageItem, MyPickerAdapter.SelectedPicViewHolder> {

    private com.nostra13.universalimageloader.core.DisplayImageOptions options;

    protected MyPickerAdapter() {
        super(R.layout.list_item_image);
    }

    @Override
    protected void convert(final SelectedPicViewHolder holder, final com.lzy.imagepicker.bean.ImageItem item) {
        ImageView imageView = holder.getView(R.id.iv_img);
        String url = item.path;
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);

    }



    public class SelectedPicViewHolder extends BaseViewHolder {

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
        }
    }
}
