/*
 * Forwards each scroll change to one optional listener after the base ScrollView has handled it.
 * Setting a listener replaces the previous one, and null stops the forwarding.
 */
package com.sellevia.agedcareathome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change to its listener.
 */
public class ObservableScrollView extends ScrollView {

    private OnObservableScrollViewListener listener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnObservableScrollViewListener(OnObservableScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnObservableScrollViewListener {
        /**
         * Arguments are the new and old scroll offsets in pixels; for example, scrollY 120 and
         * oldY 100 after a 20-pixel scroll down.
         */
        void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY);
    }
}
