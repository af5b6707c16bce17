package com.sellevia.agedcareathome.imagepicker;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.a;

import java.util.List;

/**
 * Serves a fixed list of prebuilt views; each view doubles as its page's key object.
 */
public class PreviewPagerAdapter extends a {

    private List<View> pages;

    public PreviewPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int e() {
        return pages.size();
    }

    @Override
    public boolean k(View view, Object object) {
        // Identity check works because j returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object j(ViewGroup container, int position) {
        View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void b(ViewGroup container, int position, Object object) {
        // Removes by position, which is the same view as the key.
        container.removeView(pages.get(position));
    }
}
