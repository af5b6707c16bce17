/*
 * Shows the image URLs passed in the "img" extra as square thumbnails in a flow layout, with the
 * "title" extra as heading, and opens a full-size preview when a thumbnail is tapped.
 * initData(Bundle) reads the extras, initViews finds the views, and initData() sizes, loads and
 * wires one ImageView per URL. Each thumbnail's click handler sends the whole URL list and that
 * thumbnail's index to ShowImagePreview.
 */
package com.sellevia.agedcareathome.ui.vocation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.imagepicker.ShowImagePreview;
import com.sellevia.agedcareathome.util.DensityUtil;
import com.sellevia.agedcareathome.util.image.RoundedFadeInDisplayer;
import com.sellevia.agedcareathome.view.FlowLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class PhotoViewActivity extends BaseActivity {
    private TextView titleView;
    private FlowLayout flowLayout;
    private ArrayList<String> imageUrls=new ArrayList<>();
    private DisplayImageOptions imageOptions;
    /**
     * A field initialiser runs when the object is built, so this holds this activity itself.
     */
    private Context context=this;
    private android.widget.RelativeLayout.LayoutParams imageLayoutParams=null;//图片容器大小
    private String title="";

    /**
     * The view argument is not used; only the list and the index go into the intent.
     */
    private void openPreview(ArrayList<String> imageUrls, int position, View view) {
        Intent intent = new Intent(context, ShowImagePreview.class);
        intent.putStringArrayListExtra("imageList", imageUrls);
        intent.putExtra("index", position);
        context.startActivity(intent);
    }

    private void bindImageClick(ImageView imageView, int position, ArrayList<String> imageUrls) {
        // Each listener captures its own position and the shared URL list.
        imageView.setOnClickListener(view -> openPreview(imageUrls, position, view));
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_view_photo);
    }

    @Override
    protected void initData(Bundle bundle) {
        if(getIntent()!=null) {
            imageUrls = getIntent().getStringArrayListExtra("img");
            title=getIntent().getStringExtra("title");
        }
    };

    @Override
    protected void initData() {
        // titleView and flowLayout are assigned in initViews, which must have run before this.
        titleView.setText(title);
        // This one value is both the gap between thumbnails and the margin around them.
        int defaultImageSize = DensityUtil.dp2px(context, 15.0F);//图片之间间隔，宽高
        // Three equal squares share the width minus four gaps. For example, with a 1080 px screen
        // and a 45 px gap, each side is (1080 - 180) / 3 = 300 px.
        imageLayoutParams = new RelativeLayout.LayoutParams((MyApplication.screenWidth - 4 * defaultImageSize) / 3, (MyApplication.screenWidth - 4 * defaultImageSize) / 3);
        // Each image gets a left and bottom gap. In the example, three images take 3 × (300 + 45)
        // = 1035 px, which leaves the fourth gap of 45 px on the right.
        imageLayoutParams.setMargins(defaultImageSize, 0, 0, defaultImageSize);
        //イメージオプション
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.showImageOnLoading(R.mipmap.upload_photo);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        // Images are scaled to the exact view size, and resetViewBeforeLoading shows the loading
        // image while a recycled view waits for its new picture.
        builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.resetViewBeforeLoading(true);
        builder.displayer(new RoundedFadeInDisplayer(20));
        imageOptions = builder.build();
        // Cleared first so that a repeated call does not add the thumbnails twice.
        flowLayout.removeAllViews();
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageView photo = new ImageView(context);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photo.setLayoutParams(imageLayoutParams);
            flowLayout.addView(photo);
            // The preview receives a 1-based index: the first image sends 1.
            int position=i+1;
            String url=imageUrls.get(i);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url,photo,imageOptions);
            bindImageClick(photo, position, imageUrls);
        }
    };

    @Override
    protected void initViews() {
        titleView=findViewById(R.id.upload_title);
        //flowLayout现在要显示的图片
        flowLayout=findViewById(R.id.flowLayout);
    };

    @Override
    protected void bindListeners() {

    };

    public void back(View view){
        finish();
    }
}
