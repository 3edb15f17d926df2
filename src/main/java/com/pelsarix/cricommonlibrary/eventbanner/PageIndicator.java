package com.pelsarix.cricommonlibrary.eventbanner;

import androidx.viewpager.widget.ViewPager;

/**
 * Extends OnPageChangeListener so the indicator can receive its bound pager's page events and keep
 * its position in step with the pager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * <p>
     * Bind the indicator to a ViewPager.
     * </p>
     */
    public void setViewPager(ViewPager view);

    /**
     * <p>
     * Bind the indicator to a ViewPager.
     * </p>
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>
     * Set the current page of both the ViewPager and indicator.
     * </p>
     */
    public void setCurrentItem(int item);

    /**
     * <p>
     * Set a page change listener which will receive forwarded events.
     * </p>
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * <p>
     * Notify the indicator that the fragment list has changed.
     * </p>
     */
    public void notifyDataSetChanged();

}
