/*
 * Draws one underline segment whose width is the content width split by the real page count,
 * placed at the current page's ext position plus the scroll offset. The bound ViewPager's page
 * events update the held page and offset, show the line at full alpha and pass on to the optional
 * listener. Once the pager is idle, a posted runnable fades the line out frame by frame. In loop
 * mode, a scroll that settles on a pad page jumps without animation to the real page. setViewPager
 * must come before setCurrentIntItem or setCurrentExtItem, which throw otherwise.
 */
package com.pelsarix.cricommonlibrary.eventbanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Draws one underline segment under the banner pager marking the current real ("ext") page. The
 * line fades out after a delay and reappears on page events. "Int" positions are the pager's
 * own, "ext" positions the real banner indices of an AdvancedFragmentStatePagerAdapter.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {
    /**
     * Line height in dp; onMeasure turns it into pixels and adds the vertical padding.
     */
    private static final int HEIGHT_DP = 4;
    private static final int FADE_FRAME_MS = 30;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private String mSectionName;
    private int mSelectedColor = 0xFF33B5E5;
    /**
     * 0 to 0xFF, multiplied onto the colour's own alpha in onDraw; at 0 nothing is drawn.
     */
    private int mAlpha = 0xFF;
    /**
     * Both in ms: the wait before fading starts, and roughly how long the fade takes.
     */
    private int mFadeDelay = 300;
    private int mFadeLength = 400;
    /**
     * Only while idle is the fade queued and does onPageSelected reset the position.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * An int position; mPositionOffset is the 0 to 1 fraction of the way to the next page.
     */
    private int mCurrentPage;
    private float mPositionOffset;

    private final Runnable mFadeRunnable = new Runnable() {
        @Override
        public void run() {
            // With the default 400 ms there are 13 steps of 255/13 = 19, so alpha reaches 0 on the
            // 14th frame, about 420 ms. The max(1, …) guards keep a short length or a huge step
            // count from dividing by zero or stalling.
            int steps = Math.max(1, mFadeLength / FADE_FRAME_MS);
            mAlpha = Math.max(0, mAlpha - Math.max(1, 0xFF / steps));
            invalidate();
            if (mAlpha > 0) {
                postDelayed(this, FADE_FRAME_MS);
            }
        }
    };

    public UnderlinePageIndicator(Context context) {
        super(context);
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
        invalidate();
    }

    public void setFadeDelay(int fadeDelay) {
        mFadeDelay = fadeDelay;
    }

    public void setFadeLength(int fadeLength) {
        mFadeLength = fadeLength;
    }

    /**
     * Section under which the selected ext position is stored in EventBannerManager.
     */
    public void setSectionName(String sectionName) {
        mSectionName = sectionName;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Unhooks the old pager so a rebound indicator doesn't follow both pagers' events.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // Starts drawing at the pager's page, not at 0.
        mCurrentPage = mViewPager.getCurrentItem();
        showUnderline();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // initialPosition is taken as an int position, set without animation.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentIntItem(item, false);
    }

    public int getCurrentIntItem() {
        return mViewPager == null ? 0 : mViewPager.getCurrentItem();
    }

    public int getIntCount() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    public void setCurrentIntItem(int item, boolean smooth) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item, smooth);
        // A smooth change leaves the position to the onPageScrolled events of the animation;
        // otherwise it is set at once.
        if (!smooth) {
            mCurrentPage = item;
            mPositionOffset = 0;
        }
        invalidate();
    }

    /**
     * Shifts ext to its int position (+1) when the adapter pads pages for infinite looping.
     */
    public void setCurrentExtItem(int ext, boolean smooth) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        AdvancedFragmentStatePagerAdapter loopAdapter = getLoopAdapter();
        // In loop mode int 0 is a pad page, so ext 0 maps to int 1.
        setCurrentIntItem(loopAdapter != null ? ext + 1 : ext, smooth);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPositionOffset = positionOffset;
        showUnderline();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selection fires while the scroll still runs; resetting the offset then would make the
        // line jump before the animation ends.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPositionOffset = 0;
        }
        if (mSectionName != null) {
            // Stores the ext position, not the pager's own, so a restore can use
            // setCurrentExtItem.
            EventBannerManager.getInstance().setLastPagePosition(mSectionName, getExtPosition(position));
        }
        showUnderline();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // on a pad copy, jump without animation to the real page it copies
            AdvancedFragmentStatePagerAdapter loopAdapter = getLoopAdapter();
            if (loopAdapter != null) {
                int current = mViewPager.getCurrentItem();
                int count = loopAdapter.getCount();
                // With 3 real pages the count is 5: int 0 stands for int 3 (count − 2), and int 4
                // for int 1.
                if (current == 0) {
                    setCurrentIntItem(count - 2, false);
                } else if (current == count - 1) {
                    setCurrentIntItem(1, false);
                }
            }
        }
        showUnderline();
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Rounds to the nearest pixel: at density 2.75, 4 × 2.75 + 0.5 = 11.5 gives 11 px.
        int height = (int) (HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f)
                + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps within an exact or at-most height from the parent.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int extCount = getExtCount();
        if (extCount == 0 || mAlpha == 0) {
            return;
        }
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float segment = contentWidth / extCount;
        // With 300 px, no padding and 3 pages, the segment is 100; ext 1 at offset 0.4 starts at
        // 140.
        float left = getPaddingLeft() + (getExtPosition(mCurrentPage) + mPositionOffset) * segment;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        mPaint.setColor(mSelectedColor);
        mPaint.setAlpha(Color.alpha(mSelectedColor) * mAlpha / 0xFF);
        canvas.drawRect(left, top, left + segment, bottom, mPaint);
        // moving from the last page to the first copy wraps the segment around to the left edge
        if (mPositionOffset > 0 && left + segment > getPaddingLeft() + contentWidth) {
            canvas.drawRect(left - contentWidth, top, left - contentWidth + segment, bottom, mPaint);
        }
    }

    /**
     * Shows the line at full alpha, and queues its fade once the pager is idle.
     */
    private void showUnderline() {
        // Drops a queued fade so fades don't stack and run faster.
        removeCallbacks(mFadeRunnable);
        mAlpha = 0xFF;
        invalidate();
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            postDelayed(mFadeRunnable, mFadeDelay);
        }
    }

    /**
     * The bound adapter if it is an AdvancedFragmentStatePagerAdapter in infinite loop mode, else
     * null.
     */
    private AdvancedFragmentStatePagerAdapter getLoopAdapter() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter instanceof AdvancedFragmentStatePagerAdapter
                && ((AdvancedFragmentStatePagerAdapter) adapter).isInfiniteLoopMode()) {
            return (AdvancedFragmentStatePagerAdapter) adapter;
        }
        return null;
    }

    private int getExtPosition(int intPosition) {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        // Plain adapters have no pad pages, so int and ext positions are the same.
        if (adapter instanceof AdvancedFragmentStatePagerAdapter) {
            return ((AdvancedFragmentStatePagerAdapter) adapter).getExtPosition(intPosition);
        }
        return intPosition;
    }

    private int getExtCount() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter instanceof AdvancedFragmentStatePagerAdapter) {
            // Uses the real page count, so pad pages add no segments.
            return ((AdvancedFragmentStatePagerAdapter) adapter).getExtCount();
        }
        return adapter == null ? 0 : adapter.getCount();
    }
}
