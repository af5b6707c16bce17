/*
 * Plays a short pulse on a view by driving scaleX and scaleY together through a sine curve folded
 * to positive values.
 */
package com.sellevia.agedcareathome.util.view.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.CycleInterpolator;

public class ViewAnimator {

    /**
     * Pulses the view's scale between 1 and scale for the given number of cycles, ending at 1.
     */
    public static void animate(View view, float scale, int cycles) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, scale),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, scale));
        // sin with cycles/2 full waves gives one half-wave per cycle. Taking abs flips the
        // negative halves, so each half-wave becomes one pulse from 1 up to scale and back.
        // Example: cycles 3 gives 1.5 waves, three pulses.
        final CycleInterpolator cycle = new CycleInterpolator(cycles / 2f);
        set.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return Math.abs(cycle.getInterpolation(input));
            }
        });
        // 100 ms per pulse, so for example 3 pulses take 300 ms.
        set.setDuration(100L * cycles);
        set.start();
    }
}
