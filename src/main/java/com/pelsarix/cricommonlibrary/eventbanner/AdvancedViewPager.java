/*
 * ViewPager subclass that adds no behavior; both constructors only pass through to ViewPager, for
 * use from XML layouts or from code.
 */
package com.pelsarix.cricommonlibrary.eventbanner;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;

public class AdvancedViewPager extends ViewPager {

    public AdvancedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AdvancedViewPager(Context context) {
        super(context);
    }
}
