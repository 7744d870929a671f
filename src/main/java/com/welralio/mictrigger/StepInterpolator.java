/*
 * Makes an animation jump instead of easing: output is 0 for input below 0.5 and 1 from 0.5 on.
 */
package com.welralio.mictrigger;

import android.view.animation.Interpolator;

final public class StepInterpolator implements Interpolator {

    @Override
    public final float getInterpolation(float input) {
        if (input < 0.5f) {
            return 0f;
        }
        return 1f;
    }

}
