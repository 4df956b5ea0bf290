/*
 * Animates three dots in a row: a repeating linear animator sweeps a phase from 0 to 3 every 900
 * ms, and each frame redraws the dots, scaling each by how close the phase is to its own slot.
 * show starts the cycle; hide or detaching from the window cancels it.
 */
package com.cysavan.publiclib.widget.loadingView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A loading indicator: three dots that pulse in turn while it is shown.
 */
public class AVLoadingIndicatorView extends View {

    private static final int DOTS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, DOTS);

    public AVLoadingIndicatorView(Context context) {
        // Delegates so the paint and animator setup in the two-argument constructor runs for both.
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> invalidate());
    }

    public void show() {
        setVisibility(VISIBLE);
        // A second show while running leaves the animation where it is instead of restarting it.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void hide() {
        animator.cancel();
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) DOTS;
        float radius = Math.min(cell, getHeight()) / 2f * 0.6f;
        float phase = (Float) animator.getAnimatedValue();
        for (int i = 0; i < DOTS; i++) {
            // the dot whose turn it is is drawn full size, the others smaller
            float distance = Math.min(Math.abs(phase - i - 0.5f), DOTS - Math.abs(phase - i - 0.5f));
            float scale = 1f - Math.min(distance, 1f) * 0.5f;
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, radius * scale, paint);
        }
    }
}
