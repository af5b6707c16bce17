package com.sellevia.agedcareathome.imagepicker;

import android.app.Activity;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;

public class ImagePickerLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file://")) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path, imageView);
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + path, imageView);
        }
    }

    @Override
    public void clearMemoryCache() {
    }
}
