/*
 * Builds the cubic Bezier ease-in-out curve with control points (0.42, 0) and (0.58, 1).
 */
package com.cysavan.presentation.ui.widget.loadingview.animation.interpolator;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public class Ease {
  public static Interpolator inOut() {
    return PathInterpolatorCompat.create(0.42f, 0f, 0.58f, 1f);
  }

}
