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

import d.i.a.b.c_2;

/**
 * Read-only view of a store's provider name, leader phone, address and image, taken from the
 * "model" extra.
 */
public class StaffDetailActivity extends BaseActivity {


    private ImageView avatarView;
    private TextView phoneView;
    private TextView addressView;
    private TextView nameView;
    private StoreModel store;
    private c_2 imageOptions;

    @Override
    protected void readIntentData(Bundle savedInstanceState) {
        // Without the extra, store stays null and bindData leaves every view unfilled.
        if (getIntent() != null)
            store = (StoreModel) getIntent().getSerializableExtra("model");
    }

    @Override
    protected void initData() {
        c_2.b_2 builder = new c_2.b_2();
        builder.E(R.mipmap.head_image);
        builder.D(R.mipmap.no_resource);
        builder.v(true);
        builder.x(true);
        builder.t(Bitmap.Config.RGB_565);
        builder.A(new d.i.a.b.l.c_2(200));
        imageOptions = builder.u();
        bindData();
    }

    private void bindData() {
        if (store != null) {
            nameView.setText(store.getProviderName());
            phoneView.setText(store.getLeaderPhone());
            addressView.setText(store.getAddress());

            // With no business image, a bundled drawable is loaded through the same loader and
            // options instead.
            if (!StringUtils.isEmpty(store.getBusinessImage())) {
                d.i.a.b.d_2.g().d(store.getBusinessImage(), avatarView, imageOptions);
            } else {
                d.i.a.b.d_2.g().d("drawable://2131624034", avatarView, imageOptions);
            }
        }
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void findViews() {
        avatarView = (ImageView) findViewById(R.id.userImg);
        phoneView = (TextView) findViewById(R.id.tv_phone_number);
        addressView = (TextView) findViewById(R.id.tv_live_address);
        nameView = (TextView) findViewById(R.id.tv_staff_name);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_staff_data_readonly);
    }

    public void back(View view) {
        finish();
    }
}
