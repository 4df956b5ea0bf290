/*
 * Holds scale, alpha and colour as plain fields whose setters redraw through invalidateSelf; draw
 * applies the scale and the combined alpha, then hands the drawing to drawSelf. start builds the
 * subclass's animator on first use and stop ends and drops it, so each start after a stop gets a
 * fresh one.
 */
package com.cysavan.presentation.ui.widget.loadingview.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A shape of the loading view, drawn scaled about its centre with its own alpha; the subclass
 * gives the animation that drives scale and alpha.
 */
public abstract class Sprite extends Drawable implements Animatable {
    private float scale = 1f;
    private int alpha = 255;
    private int color = 0xFFFFFFFF;
    private ValueAnimator animator;

    public abstract ValueAnimator onCreateAnimation();

    protected abstract void drawSelf(Canvas canvas, int color, Rect bounds);

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        // Scaling about the bounds' centre keeps the shape centred as it grows or shrinks.
        canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
        // The sprite's alpha multiplies the colour's own.
        int a = (color >>> 24) * alpha / 255;
        // Colour 0x80FFFFFF has alpha 128; with sprite alpha 128 the result is 128 * 128 / 255 =
        // 64, put back in the top byte over the unchanged RGB.
        drawSelf(canvas, (a << 24) | (color & 0xFFFFFF), bounds);
        canvas.restore();
    }

    @Override
    public void start() {
        if (animator == null) {
            // If the subclass returns null nothing runs, and the next start asks again.
            animator = onCreateAnimation();
        }
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            // end moves the animated properties to their end values before the animator is
            // dropped.
            animator.end();
            animator = null;
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
