package com.pelsarix.cricommonlibrary.eventbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Plain ViewPager subclass; both constructors only pass through to the parent.
 */
public class AdvancedViewPager extends ViewPager {

    public AdvancedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AdvancedViewPager(Context context) {
        super(context);
    }
}
