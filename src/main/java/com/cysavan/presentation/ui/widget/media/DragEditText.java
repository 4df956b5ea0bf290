/*
 * Draws a filled shape behind an editable text: a rectangle whose left side ends in a point at
 * mid-height, filled with the color given to setBgColor. onDraw rebuilds the shape from the
 * current size on every draw and paints it before the text. A tap that only places the caret moves
 * it to the end of the text. dispatchTouchEvent keeps the parent from intercepting a touch until
 * the finger has moved past the touch slop.
 */
package com.cysavan.presentation.ui.widget.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatEditText;

public class DragEditText extends AppCompatEditText {

    private Path mPath;
    private Paint mPaint;
    /**
     * The three sizes are refreshed by onDraw on each draw. downX and downY hold the raw screen
     * position of the last ACTION_DOWN, which the slop check measures from.
     */
    private int width,height,halfHeight,downX,downY;


    public DragEditText(Context context) {
        super(context);
        init();
    }

    public DragEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The x where the point's slanted edges meet the top and bottom edges, set by onDraw to 10% of
     * the width.
     */
    private int paddingLeft=0;

    /**
     * Every constructor calls this, so the paint and path exist before setBgColor or onDraw use
     * them.
     */
    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPath = new Path();
    }

    public void setDragTextColor(int color){
        setTextColor(color);
    }

    /**
     * Only the fill of the drawn shape changes; the view's own background is not touched.
     */
    public void setBgColor(int color){
        mPaint.setColor(color);
    }





    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                // Holding off the parent on down keeps a scrolling container from taking a tap
                // meant for the text.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int upX = (int) ev.getRawX() - downX;
                int upY = (int) ev.getRawY() - downY;
                //判断是否继续传递信号
                if (Math.abs(upX) > ViewConfiguration.get(getContext()).getScaledTouchSlop() ||
                        Math.abs(upY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // Past the slop on either axis the parent may intercept again. For example,
                    // with a slop of 24 px, a 30 px horizontal move hands the gesture back to the
                    // parent.
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Only a collapsed selection (a caret) is moved to the end of the text, so a selected
        // range is kept.
        if (selStart == selEnd)
            setSelection(getText().length());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        width = getWidth();
        height = getHeight();
        halfHeight = getHeight() / 2;
        paddingLeft = (int) (width * 0.1);
        mPath.reset();

        mPath.moveTo(paddingLeft, 0);
        mPath.lineTo(width, 0);
        mPath.lineTo(width, height);
        mPath.lineTo(paddingLeft, height);
        // With width 200 and height 60, paddingLeft is 20 and the path runs (20,0), (200,0),
        // (200,60), (20,60), (0,30): the point's tip touches the left edge at mid-height.
        mPath.lineTo(0, halfHeight);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        // The shape is painted first so that the text drawn by super ends up on top of it.
        super.onDraw(canvas);
    }
}
