// Small stand-in for the ViewPagerIndicator library, which no registry serves; it holds only the
// members this app calls.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
