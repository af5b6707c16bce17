// Stand-in for lzy ImagePicker (com.lzy.imagepicker.loader.ImageLoader), written from this app's
// calls: the app's loader that draws an image file into a view.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
