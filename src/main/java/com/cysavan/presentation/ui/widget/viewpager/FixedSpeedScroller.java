/*
 * Overrides both startScroll forms so that any duration a caller passes, or the default Scroller
 * would pick, is replaced by the stored value, 250 ms until setDuration changes it.
 */
package com.cysavan.presentation.ui.widget.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** A Scroller whose smooth scrolls all take the duration set, whatever the distance. */
public class FixedSpeedScroller extends Scroller {
    private int duration = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * The new value applies from the next startScroll; a scroll already running keeps the duration
     * it began with.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
