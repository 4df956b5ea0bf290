/*
 * A ConstraintLayout that turns on anti-aliasing and bitmap filtering for the canvas before its
 * children draw, so they are drawn smoothed.
 */
package com.cysavan.presentation.ui.widget.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

// 消除锯齿
public class FilterConstraintLayout extends ConstraintLayout {

    private PaintFlagsDrawFilter drawFilter;

    public FilterConstraintLayout(Context context) {
        this(context, null);
    }

    public FilterConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Clears no paint flags and adds anti-aliasing and bitmap filtering to every draw in
        // dispatchDraw.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        super.dispatchDraw(canvas);
    }
}
