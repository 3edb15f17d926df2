package com.pelsarix.cricommonlibrary.eventbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.pelsarix.cricommonlibrary.log.Log;

import java.lang.reflect.Field;

/**
 * ViewPager whose animated page changes (setCurrentItem(x, true)) can take a fixed duration.
 */
public class CustomViewPager extends AdvancedViewPager {
    private static final String TAG = "CustomViewPager";

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces ViewPager's private scroller so every animated page change takes millis ms.
     */
    public void setScrollDuration(int millis) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new FixedDurationScroller(getContext(), millis));
        } catch (Exception e) {
            Log.w(TAG, "setScrollDuration failed; " + e.toString());
        }
    }

    /**
     * Scroller that ignores the requested duration and uses its own.
     */
    private static class FixedDurationScroller extends Scroller {
        private static final Interpolator INTERPOLATOR = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                // same curve as ViewPager's own interpolator
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };
        private final int mDuration;

        FixedDurationScroller(Context context, int duration) {
            super(context, INTERPOLATOR);
            mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
