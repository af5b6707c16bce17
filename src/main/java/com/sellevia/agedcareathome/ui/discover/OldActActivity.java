/*
 * Hosts three OldActFragment pages under a sliding tab strip, with the title set to the
 * activity-list heading. BaseActivity calls setLayout, initViews and initData. The no-argument
 * initData builds the pages and hands them, with the matching tab titles, to the SlidingTabLayout,
 * which binds them to the ViewPager. back finishes the screen with RESULT_CANCELED.
 */
package com.sellevia.agedcareathome.ui.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;

import java.util.ArrayList;

public class OldActActivity extends BaseActivity {

    //title
    private TextView titleText;

    // 活动分类
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab titles are matched to the fragments list by index, so both must stay in the same order
     * and have the same length (three).
     */
    private final String[] titles = {"全部", "正在进行", "往期活动",};

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void initViews() {
        this.titleText = this.findViewById(R.id.tv_title);
        this.viewPager = this.findViewById(R.id.view_pager);
        this.tabLayout = this.findViewById(R.id.stl_list);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
    }

    @Override
    protected void initData() {
        this.titleText.setText("老年活动");
        ArrayList<Fragment> fragments = new ArrayList();
        // The first page runs in LRSHQ mode, which adds the banner and uses its own filtered
        // query. Its typeCode "ALL" is stored but not used by that query path.
        fragments.add(OldActFragment.newInstance(true, "ALL"));
        fragments.add(OldActFragment.newInstance(false, "LRSHQ"));
        fragments.add(OldActFragment.newInstance(false, "LRSHQ_GQ"));

        // Builds a pager adapter from the fragment list for the ViewPager and labels the tabs from
        // titles in the same index order.
        this.tabLayout.setViewPager(this.viewPager, this.titles, this, fragments);
        this.tabLayout.setTabSpaceEqual(false);
    }

    @Override
    protected void setLayout() {
        this.setContentView(R.layout.my_order);
    }


    /**
     * Finishes with RESULT_CANCELED, so a caller that started this screen for a result sees it as
     * cancelled.
     */
    public void back(View view) {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }
}
