/*
 * Keeps ViewPager paging but lets swiping be turned off, and refuses D-pad left and right keys
 * before ViewPager sees them.
 */
package com.cysavan.publiclib.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off. While off, touches snap back to mCurItem, which
 * is set by the setCurrentItem overrides below and to the shown page when swiping is switched off.
 */
public class ControlSlidingViewPager extends ViewPager {

    /**
     * When false, both touch handlers end any drag and pull the pager back to mCurItem.
     */
    private boolean scrollable = true;
    /**
     * Page to snap back to, kept in step by both setCurrentItem overrides.
     */
    private int mCurItem = 0;

    public ControlSlidingViewPager(@NonNull Context context) {
        super(context);
    }

    public ControlSlidingViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Capturing the shown page on disable freezes the pager there; enabling leaves mCurItem as is,
     * since swipes are then allowed.
     */
    public void setScrollable(boolean slide) {
        if (!slide) {
            mCurItem = getCurrentItem();
        }
        this.scrollable = slide;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Returning false without calling super drops the key, so ViewPager's own arrow-key paging
        // never runs.
        if (isRightKey(keyCode)) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean isRightKey(int keyCode){
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
            default:
                return false;
        }
    }

    private boolean isConfirmKey(int keyCode){
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Any exception from the superclass is swallowed and reported as not intercepting.
        try {
            if (scrollable) {
                return super.onInterceptTouchEvent(event);
            } else {
                // Rewriting the event as ACTION_UP makes ViewPager end any drag it began.
                // Returning false lets children still receive the touch.
                event.setAction(MotionEvent.ACTION_UP);
                super.onInterceptTouchEvent(event);
                setCurrentItem(mCurItem);
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
        // Recorded after super, so a frozen pager snaps back to the last page set.
        mCurItem = item;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
        mCurItem = item;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calls performClick on each ACTION_UP so the view reports clicks for accessibility.
        if(event.getAction() == MotionEvent.ACTION_UP){
            performClick();
        }
        if (scrollable) {
            return super.onTouchEvent(event);
        } else {
            // Same as the intercept path: while frozen, every event ends the drag and resets the
            // page.
            event.setAction(MotionEvent.ACTION_UP);
            super.onTouchEvent(event);
            setCurrentItem(mCurItem);
            return false;
        }
    }

}
