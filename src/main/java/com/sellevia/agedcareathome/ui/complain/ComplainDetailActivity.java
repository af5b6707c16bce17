/*
 * Shows one complaint passed in through the Intent: the complaint text, the optional feedback and
 * a grid of attached images. initData(Bundle) reads the serialized model first, and the
 * no-argument initData() then fills the views bound in initViews(). The comma-separated image
 * string is split into URLs. Each URL gets a square thumbnail sized for three per row, loaded
 * through Universal Image Loader. Tapping a thumbnail opens ShowImagePreview with the whole URL
 * list and that image's position.
 */
package com.sellevia.agedcareathome.ui.complain;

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
import com.sellevia.agedcareathome.data.model.ComplaintModel;
import com.sellevia.agedcareathome.imagepicker.ShowImagePreview;
import com.sellevia.agedcareathome.util.DensityUtil;
import com.sellevia.agedcareathome.util.image.RoundedFadeInDisplayer;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.view.FlowLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Arrays;

public class ComplainDetailActivity extends BaseActivity {

    /**
     * Set only from the "model" extra; initData() reads its fields without a null check, so this
     * screen needs that extra.
     */
    private ComplaintModel complaint;
    private ArrayList<String> imageList = new ArrayList<>();
    private TextView feedbackTitleView;
    private TextView feedbackContentView;
    private TextView complainContentView;
    private TextView uploadTitleView;
    private FlowLayout imageLayout;

    private DisplayImageOptions imageOptions;
    private Context context = this;
    /**
     * One LayoutParams instance is built in initData() and given to every thumbnail, so all
     * thumbnails share the same size and margins.
     */
    private RelativeLayout.LayoutParams imageLayoutParams = null;

    @Override
    protected void initData(Bundle args) {
        // With no Intent the model stays null.
        if (getIntent() != null) {
            complaint = (ComplaintModel) getIntent().getSerializableExtra("model");
        }
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_complain_detail);
    }

    @Override
    protected void initViews() {
        feedbackTitleView = findViewById(R.id.feedback_title);
        feedbackContentView = findViewById(R.id.feedback_content);
        TextView complainTitleView = findViewById(R.id.complain_title);
        complainContentView = findViewById(R.id.complain_content);
        uploadTitleView = findViewById(R.id.upload_title);
        imageLayout = findViewById(R.id.flowLayout);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initData() {
        // A null feedback hides both the feedback title and body; any non-null value, even an
        // empty one, shows both.
        if (complaint.getComBack() == null) {
            feedbackContentView.setVisibility(View.GONE);
            feedbackTitleView.setVisibility(View.GONE);
        } else {
            feedbackContentView.setText(complaint.getComBack());
            feedbackContentView.setVisibility(View.VISIBLE);
            feedbackTitleView.setVisibility(View.VISIBLE);
        }
        // A null comment leaves whatever text the layout already holds.
        if (complaint.getComComment() != null) {
            complainContentView.setText(complaint.getComComment());
        }
        // Replaces the list made at field initialisation, so the list always matches the model's
        // current image string.
        imageList = parseImageList(complaint.getComImgs());

        // The upload heading appears only when at least one image URL was parsed.
        if (imageList.size() > 0) {
            uploadTitleView.setVisibility(View.VISIBLE);
        } else {
            uploadTitleView.setVisibility(View.GONE);
        }

        //定制图片布局 计算图片宽高
        int space = DensityUtil.dp2px(context, 15.0F);
        // Four gaps of space fit three thumbnails: on a 1080-pixel screen with space = 45, each
        // side is (1080 - 180) / 3 = 300 pixels.
        int width = (MyApplication.screenWidth - space * 4) / 3;
        int height = (MyApplication.screenWidth - space * 4) / 3;
        imageLayoutParams = new RelativeLayout.LayoutParams(width, height);
        // Only left and bottom margins are set, so each thumbnail is spaced from the one before it
        // and from the row below.
        imageLayoutParams.setMargins(space, 0, 0, space);

        //图片显示配置
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.showImageOnLoading(R.mipmap.upload_photo);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        //设置图片的缩放类型
        builder.imageScaleType(
                ImageScaleType.EXACTLY_STRETCHED);
        //设置图片的解码配置
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        // Resetting the view before loading keeps the loading placeholder in place of a stale
        // bitmap while the new image arrives.
        builder.resetViewBeforeLoading(true);
        builder.displayer(new RoundedFadeInDisplayer(20));
        //通过build创建DisplayImageOptions
        imageOptions = builder.build();

        // Clearing first means that if initData() runs again, thumbnails are rebuilt rather than
        // added a second time.
        imageLayout.removeAllViews();
        for (int i = 0; i < imageList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(imageLayoutParams);
            imageLayout.addView(imageView);
            String url = imageList.get(i);

            ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
            // The position passed is i + 1, so the first thumbnail sends 1 as "index".
            bindImageClick(imageView, i + 1, imageList);
        }
    }

    public void back(View view) {
        finish();
    }

    //String转为list
    private ArrayList<String> parseImageList(String images) {
        // Empty input gives an empty list, so the heading is hidden and no thumbnails are built.
        if (StringUtils.isEmpty(images)) {
            return new ArrayList<>();
        }
        // String.split drops trailing empty pieces, so "a,b," gives [a, b]; a piece between two
        // commas stays as an empty URL.
        final String[] imageArr = images.split("\\,");
        // Arrays.asList is wrapped in a new ArrayList, which can grow and can be passed to
        // putStringArrayListExtra.
        return new ArrayList<>(Arrays.asList(imageArr));
    }

    /**
     * 图片点击打开预览
     *
     * @param when      index表示点击了那个图片
     * @param urlList   图片地址列表
     */
    private void bindImageClick(ImageView imageView, final int when, final ArrayList<String> urlList) {
        // The when value and the list are captured when the listener is made, so each thumbnail
        // always opens at its own position.
        imageView.setOnClickListener(argo -> openImagePreview(urlList, when, argo));
    }

    /**
     * 图片预览
     */
    private void openImagePreview(ArrayList imageList, int position, View view) {
        // The preview gets the full URL list and the clicked position, so it can show the other
        // images from there.
        Intent intent = new Intent(context, ShowImagePreview.class);
        intent.putStringArrayListExtra("imageList", imageList);
        intent.putExtra("index", position);
        context.startActivity(intent);
    }
}
