/*
 * Hosts one Pulse sprite as its drawable: the sprite is laid within the padding on each size
 * change and drawn in onDraw, and its animation is started only while the view is both attached
 * and visible, and stopped when either ends.
 */
package com.cysavan.presentation.ui.widget.loadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.cysavan.presentation.ui.widget.loadingview.sprite.Sprite;
import com.cysavan.presentation.ui.widget.loadingview.style.Pulse;

/** The loading indicator: a pulsing circle that runs while the view is attached and shown. */
public class SpinKitView extends View {
    private final Sprite sprite = new Pulse();

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this view as callback, each setScale or setAlpha of the sprite invalidates the
        // view, and verifyDrawable must accept the sprite for that redraw to happen.
        sprite.setCallback(this);
    }

    public void setColor(int color) {
        sprite.setColor(color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sprite.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        sprite.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == sprite || super.verifyDrawable(who);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Calling start again while running does nothing, since Sprite.start only starts an
        // animator that is not started yet.
        if (getVisibility() == VISIBLE) sprite.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping drops the sprite's animator, so the next start builds a new one.
        sprite.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The super constructor may call this before the sprite exists.
        if (sprite == null) return;
        if (visibility == VISIBLE && isAttachedToWindow()) sprite.start(); else sprite.stop();
    }
}
