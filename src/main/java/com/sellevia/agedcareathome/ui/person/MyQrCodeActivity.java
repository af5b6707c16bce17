/*
 * Shows the current user's name, a rounded avatar and a QR code built from the stored STID, all
 * read from preferences. initData(Bundle) loads the three strings, and initViews finds the views
 * and builds the image options. initData() uses the results of both, so it needs both to have run
 * first. Leaving through the back key or back() always returns RESULT_OK.
 */
package com.sellevia.agedcareathome.ui.person;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.util.AppConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 我的二维码
 */
public class MyQrCodeActivity extends BaseActivity {

  private String userName;
  private String qrContent;
  private String avatarUrl;

  private ImageView headImage;
  private ImageView qrCodeImage;
  private TextView usernameText;

  private DisplayImageOptions options;

  @Override
  protected void setLayout() {
    setContentView(R.layout.activity_my_qr_code);
  }

  @Override
  protected void initData(Bundle extras) {
    userName = MyApplication.preferences.getString(AppConstants.USER_NAME);
    avatarUrl = MyApplication.preferences.getString(AppConstants.AVATAR_URL);
    // The QR code encodes the STID value, not the user name.
    qrContent = MyApplication.preferences.getString(AppConstants.STID);
  }

  @Override
  protected void initData() {
    usernameText.setText(userName);
    ImageLoader.getInstance().displayImage(avatarUrl, headImage, options);

    // Draws a 550 by 550 bitmap with no centre logo, since the logo argument is null.
    qrCodeImage.setImageBitmap(CodeUtils.createImage(qrContent, 550, 550, null));
  }

  @Override
  protected void initViews() {
    headImage = findViewById(R.id.head_image);
    qrCodeImage = findViewById(R.id.qrcode_image);
    usernameText = findViewById(R.id.username);

    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    builder.showImageOnLoading(R.mipmap.no_resource);
    builder.showImageOnFail(R.mipmap.head_image);
    builder.cacheInMemory(true);
    builder.cacheOnDisk(true);
    // RGB_565 uses 2 bytes per pixel instead of 4, giving up transparency to halve the memory.
    builder.bitmapConfig(Bitmap.Config.RGB_565);
    // Rounds the avatar corners with a radius of 20 pixels. The loading and failure placeholders
    // go through the same options.
    builder.displayer(new RoundedBitmapDisplayer(20));
    options = builder.build();
  }

  @Override
  protected void bindListeners() {

  }

  public void back(View v) {
    setResult(RESULT_OK);
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Reacts only to the key-down of back, so one press finishes the screen once, returning
    // RESULT_OK like back().
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      setResult(RESULT_OK);
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
