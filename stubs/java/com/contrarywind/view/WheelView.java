// Stand-in for Android-PickerView's WheelView (com.contrarywind.view.WheelView), written from this
// app's calls: a wheel of texts built on the framework's NumberPicker.
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class WheelView extends NumberPicker {

    public enum DividerType { FILL }

    private boolean cyclic;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setWrapSelectorWheel(cyclic);
    }

    /** Shows the texts; the value is the index of the chosen one. */
    public void setItems(List<String> texts) {
        show(0, texts.isEmpty() ? new String[]{""} : texts.toArray(new String[0]));
    }

    /** Shows the numbers min..max, each followed by label; the value is the chosen number. */
    public void setRange(int min, int max, String label) {
        String[] texts = new String[max - min + 1];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = (min + i) + label;
        }
        show(min, texts);
    }

    private void show(int min, String[] texts) {
        setDisplayedValues(null);
        setMinValue(min);
        setMaxValue(min + texts.length - 1);
        setDisplayedValues(texts);
        setWrapSelectorWheel(cyclic);
    }
}
