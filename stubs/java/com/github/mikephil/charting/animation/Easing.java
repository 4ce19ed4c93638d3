// Replaces MPAndroidChart's Easing (the library is served by no registry): the curves a chart's
// grow-in animation can follow.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    public interface EasingFunction extends TimeInterpolator {
    }

    /** Pulls back a little below the start, then accelerates to the end. */
    public static final EasingFunction EaseInBack = new EasingFunction() {
        @Override
        public float getInterpolation(float input) {
            final float s = 1.70158f;
            return input * input * ((s + 1) * input - s);
        }
    };
}
