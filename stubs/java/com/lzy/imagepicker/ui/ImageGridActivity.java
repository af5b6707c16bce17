// Stand-in for lzy ImagePicker (com.lzy.imagepicker.ui.ImageGridActivity), written from this app's
// calls. Lists the device's images (MediaStore) in a grid; a tap returns that image. With the extra
// "TAKE" it takes a photo with the camera app instead. Either way the result is RESULT_CODE_ITEMS
// with an ArrayList<ImageItem> under EXTRA_RESULT_ITEMS. The photo is written to the app's cache
// directory and handed to the camera through the app's FileProvider (authority <package>.fileProvider).
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity {

    private static final int REQUEST_TAKE_PHOTO = 1001;

    private final List<ImageItem> images = new ArrayList<>();
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(ImagePicker.EXTRA_TAKE_PICKERS, false)) {
            photoFile = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            // The camera is started here without requesting the camera permission, which the
            // library's grid asks for before taking a picture.
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photoFile));
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(camera, REQUEST_TAKE_PHOTO);
            return;
        }
        // The query runs on the main thread during onCreate, with no storage permission requested.
        // The library's grid asks for the permission at runtime and loads images through a
        // background loader.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(0);
                images.add(item);
            }
            cursor.close();
        }
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImagePicker.getInstance().getImageLoader().displayImage(ImageGridActivity.this, images.get(position).path, imageView, size, size);
                return imageView;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> returnImage(images.get(position)));
        setContentView(grid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                ImageItem item = new ImageItem();
                item.path = photoFile.getAbsolutePath();
                returnImage(item);
            } else {
                finish();
            }
        }
    }

    private void returnImage(ImageItem item) {
        ArrayList<ImageItem> result = new ArrayList<>();
        result.add(item);
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, result));
        finish();
    }
}
