/*
 * Shows the news as three swipeable pages, one HomeNewsListFragment per category, under a sliding
 * tab bar, with the screen title set in code.
 */
package com.sellevia.agedcareathome.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;

import java.util.ArrayList;

public class HomeNewsListActivity extends BaseActivity {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private TextView titleView;
    private String[] newsCategories = {"政策公告", "新闻资讯", "养老知识"};

    @Override
    protected void setLayout() {
        setContentView(R.layout.my_order);
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.stl_list);
        titleView = findViewById(R.id.tv_title);
    }

    /**
     * The Bundle overload is left empty. Setup happens in the no-argument initData.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initData() {
        titleView.setText("资讯信息");
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Fragments are paired with newsCategories by position, so the tags "one", "two" and
        // "three" must keep the same order as the titles.
        fragments.add(HomeNewsListFragment.newInstance("one"));
        fragments.add(HomeNewsListFragment.newInstance("two"));
        fragments.add(HomeNewsListFragment.newInstance("three"));
        tabLayout.setViewPager(viewPager, newsCategories, this, fragments);
    }

    public void back(View view) {
        // Sets RESULT_CANCELED before closing, for any caller that waits for a result.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void bindListeners() {
    }
}
