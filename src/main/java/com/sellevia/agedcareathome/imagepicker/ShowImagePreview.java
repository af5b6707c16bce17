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

/**
 * Full-screen pager over a list of image paths; tapping any photo closes the screen.
 */
public class ShowImagePreview extends BaseActivity {

    private TextView pageNumberView;
    private ViewPager viewPager;
    //当前页的索引
    private int currentIndex;
    private List<String> imageList;
    private d.i.a.b.c_2 displayOptions;


    @Override
    protected void readIntentExtras(Bundle bundle) {
        imageList = getIntent().getStringArrayListExtra("imageList");
        // The index is 1-based and defaults to 1, the first image; it is shifted to 0-based before
        // selecting a page.
        currentIndex = getIntent().getIntExtra("index", 1);

    }


    @Override
    protected void setupPhotoPages() {

        List<View> pages = new ArrayList<>();
        d.i.a.b.c_2.b_2 builder = new d.i.a.b.c_2.b_2();
        builder.D(R.mipmap.no_resource);
        builder.E(R.mipmap.upload_photo);
        builder.v(true);
        builder.x(true);
        builder.z(true);
        builder.t(Bitmap.Config.RGB_565);
        //设置成圆角图片
        builder.A(new d.i.a.b.l.b_2(1000));
        //设置图片缩放方式
        builder.B(d.i.a.b.j.d_2.IN_SAMPLE_POWER_OF_2);

        displayOptions = builder.u();
        // Every page view is built up front, one PhotoView per path, so memory grows with the list
        // size.
        for (int i = 0; i < imageList.size(); i++) {
            PhotoView photoView = new PhotoView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Side padding is one fortieth of the screen width, e.g. 1080 px gives 27 px on each
            // side.
            int mLeftPadding = MyApplication.screenWidth / 40;
            photoView.setLayoutParams(params);
            photoView.setOnPhotoTapListener((v, x, y) -> onPhotoTap(v, x, y));
            photoView.setPadding(mLeftPadding, 0, mLeftPadding, 0);
            d.i.a.b.d_2.g().d(imageList.get(i), photoView, displayOptions);
            pages.add(photoView);
        }

        PreviewPagerAdapter adapter = new PreviewPagerAdapter(pages);

        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every page attached, so pages are never torn down
        // and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(imageList.size());
        // The label shows the 1-based index over the total, e.g. "2/5".
        pageNumberView.setText(MessageFormat.format("{0}/{1}", currentIndex, imageList.size()));

        // Convert back to the pager's 0-based position.
        viewPager.setCurrentItem(currentIndex - 1);

    }

    private void onPhotoTap(View v, float x, float y) {
        finish();
    }

    @Override
    protected void findViews() {
        viewPager = findViewById(R.id.show_preview_viewpager);
        //页码
        pageNumberView = findViewById(R.id.tv_pager_number);
    }

    @Override
    protected void setupWindowAndLayout() {
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_image_preview);
    }

    @Override
    protected void registerPageListener() {

        viewPager.c(new ViewPager.j() {
            @Override
            public void a(int position) {
                pageNumberView.setText(MessageFormat.format("{0}/{1}", position + 1, imageList.size()));
            }

            @Override
            public void b(int i, float v, int i1) {
                // While dragging, the label jumps to the next page once more than half the offset
                // is scrolled; from position 1 with offset 0.6 it shows "3/n".
                if (v <= 0.5) {
                    pageNumberView.setText(MessageFormat.format("{0}/{1}", i + 1, imageList.size()));
                } else {
                    pageNumberView.setText(MessageFormat.format("{0}/{1}", i + 2, imageList.size()));
                }
            }

            @Override
            public void c(int i) {

            }
        });

    }

}
