package com.cysavan.presentation.ui.widget.loadingview.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** A ring inside the sprite's bounds, its stroke a twelfth of the smaller side. */
public abstract class RingSprite extends Sprite {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RingSprite() {
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void drawSelf(Canvas canvas, int color, Rect bounds) {
        paint.setColor(color);
        float size = Math.min(bounds.width(), bounds.height());
        paint.setStrokeWidth(size / 12f);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), (size - size / 12f) / 2f, paint);
    }
}
