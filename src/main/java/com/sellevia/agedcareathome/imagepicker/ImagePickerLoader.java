package com.sellevia.agedcareathome.imagepicker;

import android.app.Activity;
import android.widget.ImageView;

import com.lzy.imagepicker.l.a;

public class ImagePickerLoader implements a {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file://")) {
            d.i.a.b.d_2.g().c(path, imageView);
        } else {
            d.i.a.b.d_2.g().c("file://" + path, imageView);
        }
    }

    @Override
    public void clearMemoryCache() {
    }
}
