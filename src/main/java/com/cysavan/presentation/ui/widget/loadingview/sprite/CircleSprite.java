/*
 * Draws the sprite as a solid disc in the colour Sprite.draw hands in, after Sprite has applied
 * scale and alpha.
 */
package com.cysavan.presentation.ui.widget.loadingview.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** A filled circle filling the sprite's bounds. */
public abstract class CircleSprite extends Sprite {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void drawSelf(Canvas canvas, int color, Rect bounds) {
        paint.setColor(color);
        // For bounds of 100 by 60 the radius is 30.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }
}
