/*
 * Adapter contract giving each page index an icon resource ID, plus a page count.
 */
package com.cysavan.publiclib.widget.viewpager.indicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
