/*
 * Shows one agreement's title and text, chosen by the "type" extra that PolicyActivity sends.
 * initData(Bundle) stores the extra in pageType, and initData() then fills the views from string
 * resources. So both initData(Bundle) and initViews must have run before initData().
 */
package com.sellevia.agedcareathome.ui.person;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;

public class PrivateActivity extends BaseActivity {

    /**
     * Either "privacy" or "treaty" from the openers in PolicyActivity. Any other value leaves the
     * views as the layout set them.
     */
    private String pageType;
    private TextView titleView,contentView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        pageType = getIntent().getStringExtra("type");
    }
    //根据当前类型显示对应的标题和内容
    @Override
    protected void initData() {
        // A switch on a String throws NullPointerException when pageType is null, that is, when
        // the intent carries no "type" extra.
        switch (pageType){
            case "privacy":
                titleView.setText(getResources().getString(R.string.privacy));
                contentView.setText(getResources().getString(R.string.privacy_policy));
                break;
            case "treaty":
                titleView.setText(getResources().getString(R.string.treaty));
                contentView.setText(getResources().getString(R.string.user_treaty));
                break;
        }
    }
    //关联控件
    @Override
    protected void initViews() {
        // Must run before initData(), which writes into these views.
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_private);
    }

    @Override
    protected void bindListeners() {

    }
    //返回事件
    public void back(View v){
        finish();
    }
}
