// Small stand-in for the ViewPagerIndicator library, which no registry serves; it holds only the
// members this app calls.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * An indicator bound to a ViewPager; it listens to the pager and forwards page events.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
