/*
 * A circle sprite that, over one second with ease-in-out timing, grows from scale 0 to full size
 * while fading from alpha 255 to 0.
 */
package com.cysavan.presentation.ui.widget.loadingview.style;

import android.animation.ValueAnimator;

import com.cysavan.presentation.ui.widget.loadingview.animation.SpriteAnimatorBuilder;
import com.cysavan.presentation.ui.widget.loadingview.sprite.CircleSprite;

/**
 * Description: 脉冲动画
 *
 */
public class Pulse extends CircleSprite {
  public Pulse() {
    // Starting at scale 0 keeps the circle invisible until the animation begins.
    setScale(0);
  }

  @Override
  public ValueAnimator onCreateAnimation() {
    float[] scaleFloats = new float[]{0f, 1f};
    return new SpriteAnimatorBuilder(this).
        scale(scaleFloats, 0f, 1f).
        alpha(scaleFloats, 255, 0).
        duration(1000).
        easeInOut(scaleFloats).
        build();
  }
}
