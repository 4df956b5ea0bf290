/*
 * A ring sprite that starts at scale 0 and pulses once per second, timed by a key-frame path
 * interpolator.
 */
package com.cysavan.presentation.ui.widget.loadingview.style;

import android.animation.ValueAnimator;

import com.cysavan.presentation.ui.widget.loadingview.animation.SpriteAnimatorBuilder;
import com.cysavan.presentation.ui.widget.loadingview.animation.interpolator.KeyFrameInterpolator;
import com.cysavan.presentation.ui.widget.loadingview.sprite.RingSprite;

public class PulseRing extends RingSprite {
  public PulseRing() {
    setScale(0);
  }

  @Override
  public ValueAnimator onCreateAnimation() {
    // Key fractions 0, 0.7 and 1: the ring reaches full size by 700 ms and holds it, while alpha
    // falls from 255 to 178 by then and to 0 at the end.
    float[] scaleFloats = new float[]{0f, 0.7f, 1};
    return new SpriteAnimatorBuilder(this).
        scale(scaleFloats, 0f, 1, 1).
        alpha(scaleFloats, 255, 178, 0).
        duration(1000).
        interpolator(KeyFrameInterpolator.pathInterpolator(0.21f, 0.53f, 0.56f, 0.8f,
            scaleFloats)).
        build();
  }
}
