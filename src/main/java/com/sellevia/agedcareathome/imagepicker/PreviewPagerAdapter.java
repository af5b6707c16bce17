/*
 * Serves a fixed, pre-built list of views to a ViewPager. Each page's view is attached to the
 * container when needed, serves as its own key, and is detached again when the pager drops it.
 */
package com.sellevia.agedcareathome.imagepicker;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter {

    private List<View> pages;

    public PreviewPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position);
        // Views are never recreated, so each list entry stays the page for its position for the
        // adapter's whole life.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }
}
