/*
 * Hosts the feedback screen: a titled pager whose two tabs show the order history fragment and the
 * complaint history fragment.
 */
package com.sellevia.agedcareathome.ui.complain;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;

import java.util.ArrayList;

public class MyComplaintActivity extends BaseActivity {
    /**
     * Tab titles are matched to fragments by index, so this order must stay aligned with the list
     * built in initData.
     */
    private String[] titles = {"历史订单", "历史投诉"};
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private TextView titleView;

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.stl_list);
        titleView = findViewById(R.id.tv_title);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

        titleView.setText(getString(R.string.feedback));
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(HistoryOrderListFragment.newInstance());
        fragments.add(HistoryComplaintListFragment.newInstance());
        // Tab i shows fragments.get(i) under titles[i]; adding a fragment needs a matching title.
        tabLayout.setViewPager(viewPager, titles, this, fragments);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.my_order);
    }

    public void back(View v) {
        // RESULT_CANCELED is set before finishing, so the caller receives a cancelled result.
        setResult(RESULT_CANCELED);
        finish();
    }
}
