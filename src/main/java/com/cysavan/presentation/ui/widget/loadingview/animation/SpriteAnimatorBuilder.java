/*
 * Collects keyframed holders for the properties named scale and alpha, which ObjectAnimator
 * applies through the sprite's setScale(float) and setAlpha(int), then turns them into one
 * animator that repeats without end. Each scale or alpha call adds one holder, and build applies
 * the duration and the optional interpolator to all of them together.
 */
package com.cysavan.presentation.ui.widget.loadingview.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import com.cysavan.presentation.ui.widget.loadingview.animation.interpolator.KeyFrameInterpolator;
import com.cysavan.presentation.ui.widget.loadingview.sprite.Sprite;

import java.util.ArrayList;
import java.util.List;

/** Builds a repeating animator of a sprite's scale and alpha from key fractions and values. */
public class SpriteAnimatorBuilder {
    private final Sprite sprite;
    private final List<PropertyValuesHolder> holders = new ArrayList<>();
    private TimeInterpolator interpolator;
    /**
     * Length of one cycle in milliseconds when duration is not called.
     */
    private long duration = 2000;

    public SpriteAnimatorBuilder(Sprite sprite) {
        this.sprite = sprite;
    }

    /**
     * Each fraction pairs with the value at the same index; fewer values than fractions throws
     * ArrayIndexOutOfBoundsException, and extra values are ignored. Fractions 0, 0.5, 1 with
     * values 0, 1, 0 grow the sprite to full size halfway through a cycle and shrink it back.
     */
    public SpriteAnimatorBuilder scale(float[] fractions, float... values) {
        Keyframe[] frames = new Keyframe[fractions.length];
        for (int i = 0; i < fractions.length; i++) {
            frames[i] = Keyframe.ofFloat(fractions[i], values[i]);
        }
        holders.add(PropertyValuesHolder.ofKeyframe("scale", frames));
        return this;
    }

    /**
     * Alpha values are ints from 0 to 255, matching Sprite's int alpha, so the keyframes are int
     * ones.
     */
    public SpriteAnimatorBuilder alpha(float[] fractions, int... values) {
        Keyframe[] frames = new Keyframe[fractions.length];
        for (int i = 0; i < fractions.length; i++) {
            frames[i] = Keyframe.ofInt(fractions[i], values[i]);
        }
        holders.add(PropertyValuesHolder.ofKeyframe("alpha", frames));
        return this;
    }

    public SpriteAnimatorBuilder interpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public SpriteAnimatorBuilder easeInOut(float... fractions) {
        return interpolator(KeyFrameInterpolator.easeInOut(fractions));
    }

    public SpriteAnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ValueAnimator build() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(sprite,
            holders.toArray(new PropertyValuesHolder[0]));
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        return animator;
    }
}
