/*
 * Shows the user's orders in two tabs. After the views are found, initData pairs the tab titles
 * with two OrderListFragment instances, created with "now" and "history", and gives both to the
 * SlidingTabLayout bound to the ViewPager.
 */
package com.sellevia.agedcareathome.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;

import java.util.ArrayList;

public class MyOrderActivity extends BaseActivity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    private TextView titleView;

    /**
     * Titles are matched to fragments by index, so titles[0] labels the "now" list and titles[1]
     * the "history" list; keep both in the same order and length.
     */
    private String[] titles = new String[]{"当前订单", "历史订单"};

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void initData() {
        // titleView is assigned in initViews, so that step must run before this one.
        titleView.setText("我的订单");

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(OrderListFragment.newInstance("now"));
        fragmentList.add(OrderListFragment.newInstance("history"));
        tabLayout.setViewPager(viewPager,titles,this,fragmentList);
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.stl_list);

        titleView = findViewById(R.id.tv_title);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.my_order);
    }

    @Override
    protected void bindListeners() {

    }

    void finishWithResult(Intent intent) {
        // Result code 1 is Activity.RESULT_FIRST_USER, which lets the caller tell this finish
        // apart from RESULT_OK and from the RESULT_CANCELED that back sets.
        this.setResult(1, intent);
        finish();
    }

    public void back(View view) {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }
}
