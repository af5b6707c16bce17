/*
 * Full-screen pager that previews a list of image URIs passed by intent, starting at a 1-based
 * index and showing a "current/total" label. initData(Bundle) reads the extras and initViews finds
 * the pager and label. initData() then builds one PhotoView per image, so both of those must be
 * done first. Tapping any photo closes the screen, and page changes keep the label in step.
 */
package com.sellevia.agedcareathome.imagepicker;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ShowImagePreview extends BaseActivity {

    private TextView pageNumberView;
    private ViewPager viewPager;
    //当前页的索引
    private int currentIndex;
    private List<String> imageList;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;


    @Override
    protected void initData(Bundle bundle) {
        imageList = getIntent().getStringArrayListExtra("imageList");
        // The index extra is 1-based and defaults to 1, the first image.
        currentIndex = getIntent().getIntExtra("index", 1);

    }


    @Override
    protected void initData() {

        List<View> pages = new ArrayList<>();
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.showImageOnLoading(R.mipmap.upload_photo);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        //设置成圆角图片
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(1000));
        //设置图片缩放方式
        builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2);

        displayOptions = builder.build();
        for (int i = 0; i < imageList.size(); i++) {
            PhotoView photoView = new PhotoView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each side gets padding of one fortieth of the screen width, for example 27 px on a
            // 1080 px wide screen.
            int mLeftPadding = MyApplication.screenWidth / 40;
            photoView.setLayoutParams(params);
            photoView.setOnPhotoTapListener((v, x, y) -> onPhotoTap(v, x, y));
            photoView.setPadding(mLeftPadding, 0, mLeftPadding, 0);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageList.get(i), photoView, displayOptions);
            pages.add(photoView);
        }

        PreviewPagerAdapter adapter = new PreviewPagerAdapter(pages);

        viewPager.setAdapter(adapter);
        // Setting the offscreen limit to the image count keeps every page attached, so pages are
        // not destroyed and reloaded while swiping.
        viewPager.setOffscreenPageLimit(imageList.size());
        pageNumberView.setText(MessageFormat.format("{0}/{1}", currentIndex, imageList.size()));

        // The pager counts from 0, so index 3 of five images shows "3/5" and opens page 2.
        viewPager.setCurrentItem(currentIndex - 1);

    }

    /**
     * Any tap on a photo closes the preview, whatever its coordinates.
     */
    private void onPhotoTap(View v, float x, float y) {
        finish();
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.show_preview_viewpager);
        //页码
        pageNumberView = findViewById(R.id.tv_pager_number);
    }

    @Override
    protected void setLayout() {
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_image_preview);
    }

    @Override
    protected void bindListeners() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Converts the pager's 0-based position to the 1-based number shown in the label.
                pageNumberView.setText(MessageFormat.format("{0}/{1}", position + 1, imageList.size()));
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The label moves to the next page number once the drag passes halfway. Dragging
                // from the first page toward the second shows "1/n" at offset 0.4 and "2/n" at
                // 0.6.
                if (v <= 0.5) {
                    pageNumberView.setText(MessageFormat.format("{0}/{1}", i + 1, imageList.size()));
                } else {
                    pageNumberView.setText(MessageFormat.format("{0}/{1}", i + 2, imageList.size()));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

}
