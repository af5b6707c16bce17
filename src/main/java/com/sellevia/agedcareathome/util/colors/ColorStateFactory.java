/*
 * Builds text ColorStateLists where a pressed-and-enabled or disabled view uses pressedColor and
 * any other state uses normalColor.
 */
package com.sellevia.agedcareathome.util.colors;

import android.content.res.ColorStateList;

// 色彩状态 工厂
public class ColorStateFactory {

    public static ColorStateList createTextColorStates(final int normalColor, final int pressedColor) {
        int colors[] = new int[]{pressedColor, pressedColor, normalColor};
        int states[][] = new int[3][];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{-android.R.attr.state_enabled};
        // The empty state set matches every state, and ColorStateList uses the first match, so
        // this entry must stay last.
        states[2] = new int[]{};
        return new ColorStateList(states, colors);
    }
}
