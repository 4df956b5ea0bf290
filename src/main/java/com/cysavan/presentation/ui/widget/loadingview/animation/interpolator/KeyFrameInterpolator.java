/*
 * Wraps a single curve so it restarts in every span between two neighbouring fractions, and passes
 * any input outside those spans straight through.
 */
package com.cysavan.presentation.ui.widget.loadingview.animation.interpolator;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * Applies one curve inside each span between two key fractions, so every keyframe of an animation
 * eases on its own.
 */
public class KeyFrameInterpolator implements Interpolator {
    private final TimeInterpolator interpolator;
    private final float[] fractions;

    public KeyFrameInterpolator(TimeInterpolator interpolator, float... fractions) {
        this.interpolator = interpolator;
        this.fractions = fractions;
    }

    public static KeyFrameInterpolator easeInOut(float... fractions) {
        return new KeyFrameInterpolator(Ease.inOut(), fractions);
    }

    public static KeyFrameInterpolator pathInterpolator(float controlX1, float controlY1,
                                                        float controlX2, float controlY2,
                                                        float... fractions) {
        return new KeyFrameInterpolator(
            PathInterpolatorCompat.create(controlX1, controlY1, controlX2, controlY2), fractions);
    }

    @Override
    public float getInterpolation(float input) {
        // Spans whose end is not above their start are skipped, so a repeated fraction adds
        // nothing; with fewer than two fractions every input comes back unchanged.
        for (int i = 0; i + 1 < fractions.length; i++) {
            float start = fractions[i];
            float end = fractions[i + 1];
            if (input >= start && input <= end && end > start) {
                // The input is mapped to the span's own 0 to 1 range, curved, and mapped back:
                // with fractions 0, 0.5, 1 and input 0.75, local is 0.5 and the result is 0.5 plus
                // half the curve's value at 0.5.
                float local = (input - start) / (end - start);
                return start + interpolator.getInterpolation(local) * (end - start);
            }
        }
        return input;
    }
}
