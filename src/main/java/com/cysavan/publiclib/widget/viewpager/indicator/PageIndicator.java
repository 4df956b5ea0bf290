/*
 * Page-change listener that binds to a ViewPager, optionally at a starting page. It also accepts
 * another page-change listener and refreshes on data changes.
 */
package com.cysavan.publiclib.widget.viewpager.indicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);


    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();

}
