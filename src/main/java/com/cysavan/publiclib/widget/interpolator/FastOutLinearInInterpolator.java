package com.cysavan.publiclib.widget.interpolator;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Material's accelerate curve: fast out, linear in (cubic Bézier 0.4, 0, 1, 1).
 */
public class FastOutLinearInInterpolator implements Interpolator {

    private final Interpolator curve = new PathInterpolator(0.4f, 0f, 1f, 1f);

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
