/*
 * Shows read-only details of a StoreModel passed in the "model" extra: provider name, leader
 * phone, address and a rounded image. initData(Bundle) reads the model, then initData() builds the
 * image options and calls bindData, which fills the views found in initViews.
 */
package com.sellevia.agedcareathome.ui.store;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.data.model.StoreModel;
import com.sellevia.agedcareathome.util.text.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class StaffDetailActivity extends BaseActivity {


    private ImageView avatarView;
    private TextView phoneView;
    private TextView addressView;
    private TextView nameView;
    private StoreModel store;
    private DisplayImageOptions imageOptions;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // With no intent or no extra, store stays null and bindData leaves the views as they were
        // inflated.
        if (getIntent() != null)
            store = (StoreModel) getIntent().getSerializableExtra("model");
    }

    @Override
    protected void initData() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.mipmap.head_image);
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        // RoundedBitmapDisplayer(200) draws the image with a corner radius of 200.
        builder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(200));
        imageOptions = builder.build();
        bindData();
    }

    private void bindData() {
        if (store != null) {
            nameView.setText(store.getProviderName());
            phoneView.setText(store.getLeaderPhone());
            addressView.setText(store.getAddress());

            if (!StringUtils.isEmpty(store.getBusinessImage())) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(store.getBusinessImage(), avatarView, imageOptions);
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.store_image_default, avatarView, imageOptions);
            }
        }
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initViews() {
        avatarView = findViewById(R.id.userImg);
        phoneView = findViewById(R.id.tv_phone_number);
        addressView = findViewById(R.id.tv_live_address);
        nameView = findViewById(R.id.tv_staff_name);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_staff_data_readonly);
    }

    /**
     * Closes the screen without setting a result.
     */
    public void back(View view) {
        finish();
    }
}
