/*
 * Shows the about screen with the app's version name, read from the package manager and formatted
 * into one label; back() simply closes the screen.
 */
package com.sellevia.agedcareathome.ui.person;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.util.Logger2;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

  private TextView versionText;

  @Override
  protected void setLayout() {
    setContentView(R.layout.activity_about);
  }

  @Override
  protected void initData(Bundle extras) {

  }

  @Override
  protected void initData() {
    // Needs versionText from initViews to have run first; when the version can't be read, the
    // label is set to an empty string.
    versionText.setText(getVersionName());
  }

  @Override
  protected void initViews() {
    versionText = findViewById(R.id.version);
  }

  @Override
  protected void bindListeners() {

  }

  public void back(View v) {
    finish();
  }

  /**
   * Looks up this app's own package with flags 0 and logs name and code. For version name 1.2.0 it
   * returns "版本号： 1.2.0". When the lookup throws or the name is null, it returns an empty string.
   */
  private String getVersionName() {
    String result = "";
    try {
      //获取当前应用的包信息，用于获取版本信息
      PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      if (packageInfo != null) {
        //获取版本名称
        String versionName = packageInfo.versionName;
        Logger2.info("======版本名：" + versionName + "版本号：" + packageInfo.versionCode + "=======");
        if (versionName != null) {
          result = String.format("版本号： %s", versionName);
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return result;
  }
}
