/*
 * Lists two agreement cards. Tapping either one opens PrivateActivity with a "type" extra of
 * "privacy" or "treaty", and that screen uses the extra to choose its title and text.
 */
package com.sellevia.agedcareathome.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.util.ClickUtils;

public class PolicyActivity extends BaseActivity {

    /**
     * Assigned in initViews and given click listeners in bindListeners, so initViews must run
     * first.
     */
    private CardView privacyCard,treatyCard;

    //打开相应的协议界面
    private void openPrivacy(View view) {
        // Ignores taps that ClickUtils.isFastClick reports as too quick, so a double tap does not
        // open two copies.
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(this,PrivateActivity.class);
            intent.putExtra("type", "privacy");
            startActivity(intent);
        }
    }

    private void openTreaty(View view) {
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(this,PrivateActivity.class);
            intent.putExtra("type","treaty");
            startActivity(intent);
        }
    }

    /**
     * Left empty because this screen reads no extras.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
    }
    // 用于关联控件
    @Override
    protected void initViews(){
        privacyCard = findViewById(R.id.card_privacy);
        treatyCard = findViewById(R.id.card_treaty);
    }
    //设置布局
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_policy);
    }
    //设置监听器
    @Override
    protected void bindListeners() {
        privacyCard.setOnClickListener(this::openPrivacy);
        treatyCard.setOnClickListener(this::openTreaty);
    }
    //用于返回的事件处理方法
    public void back(View v){
        finish();
    }
    //用于加载数据
    @Override
    protected void initData() {

    }
}
