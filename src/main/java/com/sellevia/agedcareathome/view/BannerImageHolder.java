/*
 * Shows one banner page. The string passed to updateUI goes to Universal Image Loader as the image
 * URI and is displayed in the page's image view, with loading and failure placeholders and both
 * memory and disk caching.
 */
package com.sellevia.agedcareathome.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.sellevia.agedcareathome.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class BannerImageHolder extends Holder<String> {
    private ImageView imageView;
    private DisplayImageOptions options;
    public BannerImageHolder(View view) {
        super(view);

        // The options are built once per holder and reused for every page it displays.
        DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
        imageOptionsBuilder.cacheInMemory(true);
        imageOptionsBuilder.cacheOnDisk(true);
        imageOptionsBuilder.showImageOnLoading(R.mipmap.loading);
        imageOptionsBuilder.showImageOnFail(R.mipmap.no_pic);
        imageOptionsBuilder.considerExifParams(true);
        imageOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        // RGB_565 stores two bytes per pixel instead of four and drops alpha, which halves bitmap
        // memory.
        imageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        options = imageOptionsBuilder.build();
    }

    @Override
    protected void initView(View itemView) {
        imageView = itemView.findViewById(R.id.image_net);
    }

    /**
     * Loads into imageView, which is only assigned in initView().
     */
    @Override
    public void updateUI(String data) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(data, imageView, options);
    }
}
