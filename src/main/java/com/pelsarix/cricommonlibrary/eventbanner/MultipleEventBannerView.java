/*
 * Shows a section of event banners in one of two modes. In vertical mode they are stacked
 * EventBannerViews separated by orange strips. Otherwise a CustomViewPager with an underline
 * indicator auto-scrolls between them. onEventBannerUpdated stores the section's banners, interval
 * and display type, then posts WHAT_UPDATE_UI so that updateLayout runs on mHandler's looper
 * thread. updateLayout sizes the view, shows one container, and either rebuilds the stacked views
 * or refreshes the adapter and starts auto-scroll. Auto-scroll is one delayed
 * WHAT_SCROLL_TO_NEXT_PAGE message; mHandlerCounter tracks pending ones, so page-state callbacks
 * and scrollToNextPage reschedule only when none is queued.
 */
package com.pelsarix.cricommonlibrary.eventbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelsarix.cricommonlibrary.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MultipleEventBannerView extends LinearLayout implements IEventBannerUpdatedListener {
    protected static final String TAG = "MultipleEventBannerView";
    private static final int WHAT_UPDATE_UI = 1;
    private static final int WHAT_SCROLL_TO_NEXT_PAGE = 2;
    /**
     * Fixed id given to the pager so the indicator's BELOW rule can refer to it.
     */
    private static final int RESOURCE_ID_VIEW_PAGER = 4096;
    /**
     * The dp sizes are turned into pixels by multiplying by eventBannerManager.getDensity(). At
     * density 2.0 this gives an 8 px indicator and a 240 px banner.
     */
    private static final int PAGE_INDICATOR_HEIGHT_DP = 4;
    private static final int EVENT_BANNER_HEIGHT_DP = 120;
    /**
     * Height used when there are no banners, which collapses the view.
     */
    private static final int DEFAULT_HEIGHT_DPI = 0;

    public static final String DISPLAY_TYPE_VERTICAL = "vertical";
    private CustomViewPager mPager;
    private MultipleEventBannerAdapter mPagerAdapter;
    private UnderlinePageIndicator mIndicator;
    private LayoutInflater mLayoutInflater;
    private RelativeLayout mRlHorizontalBanners;
    private LinearLayout mllVerticalBanners;
    /**
     * Treated as seconds: startScheduleScrollToNextPage multiplies it by 1000.
     * onEventBannerUpdated overwrites it with the section's value.
     */
    private int scrollIntervalSec = 3000;
    /**
     * Any value other than DISPLAY_TYPE_VERTICAL selects pager mode.
     */
    private String displayType = DISPLAY_TYPE_VERTICAL;
    private EventBannerManager eventBannerManager = EventBannerManager.getInstance();
    private List<EventBanner> mEventBannerList = new ArrayList<EventBanner>();
    private EventBannerListener mEventBannerListener;
    private ViewGroup.LayoutParams mParams;
    private String mSectionName;
    /**
     * Static, so one switch governs logging for every instance through the nested Log class.
     */
    private static boolean mEnableLog = false;

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "onPageSelected; position=" + position);
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            Log.d(TAG, "onPageScrollStateChanged; position=" + position + ", offset=" + offset + ", offsetPixels=" + offsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d(TAG, "onPageScrollStateChanged; state=" + state);
            // Restarts the timer only when nothing is pending. After an automatic tick,
            // scrollToNextPage has already queued the next message (counter 1), so the idle state
            // that follows adds none.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (mHandlerCounter == 0) {
                    startScheduleScrollToNextPage();
                }
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // A user drag cancels the pending tick and zeroes the counter, so the timer
                // restarts only once the swipe settles to idle.
                stopScheduleScrollToNextPage();
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_SCROLL_TO_NEXT_PAGE) {
                // The counter is decremented before scrolling, so scrollToNextPage sees 0 when
                // this was the only pending tick and schedules the next one.
                mHandlerCounter--;
                scrollToNextPage();
            } else if (msg.what == WHAT_UPDATE_UI) {
                updateLayout();
            }
        }
    };

    /**
     * The context must be a FragmentActivity, because of the cast for the support FragmentManager.
     * params must be non-null: initUi writes into it and installs it as this view's layout params.
     */
    public MultipleEventBannerView(Context context, String sectionName, EventBannerListener listener, ViewGroup.LayoutParams params) {
        super(context);
        Log.d(TAG, "MultipleEventBannerView create; mSectionName=" + sectionName);
        mSectionName = sectionName;
        mParams = params;
        mEventBannerListener = listener;
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        
        mPagerAdapter = new MultipleEventBannerAdapter(fm);
        initUi(context);
    }

    private void initUi(Context context) {
        // Both containers below start GONE; updateLayout later makes at most one of them visible.
        removeAllViews();
        setOrientation(LinearLayout.VERTICAL);
        mParams.width = LayoutParams.MATCH_PARENT;
        mParams.height = 0; // set in updateLayout

        setLayoutParams(mParams);

        mLayoutInflater = LayoutInflater.from(context);
        
        mRlHorizontalBanners = new RelativeLayout(mLayoutInflater.getContext());
        RelativeLayout.LayoutParams lpRlHorizontalBanners = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRlHorizontalBanners.setVisibility(View.GONE);
        addView(mRlHorizontalBanners, lpRlHorizontalBanners);
        
        mPager = new CustomViewPager(mLayoutInflater.getContext());
        mPager.setAdapter(mPagerAdapter);
        mPager.setId(RESOURCE_ID_VIEW_PAGER);
        mPager.setScrollDuration(1000);
        // A limit of 100 keeps up to 100 pages on each side of the current one alive instead of
        // recreating them while paging.
        mPager.setOffscreenPageLimit(100);
        // The pager's height is fixed at construction from the manager's density at that moment.
        RelativeLayout.LayoutParams lpViewPager = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getEventBannerHeight());
        lpViewPager.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRlHorizontalBanners.addView(mPager, lpViewPager);

        mIndicator = new UnderlinePageIndicator(mLayoutInflater.getContext());
        mIndicator.setViewPager(mPager);
        mIndicator.setSelectedColor(0xFF3D0E0E);
        mIndicator.setBackgroundColor(0xFFFF6600);
        mIndicator.setFadeDelay(300);
        mIndicator.setFadeLength(400);
        // The scroll-state listener is registered through the indicator, which is bound to the
        // pager just above.
        mIndicator.setOnPageChangeListener(mOnPageChangeListener);
        mIndicator.setSectionName(mSectionName);

        RelativeLayout.LayoutParams lpIndicator = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpIndicator.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpIndicator.addRule(RelativeLayout.BELOW, RESOURCE_ID_VIEW_PAGER);
        mRlHorizontalBanners.addView(mIndicator, lpIndicator);
        
        mllVerticalBanners = new LinearLayout(mLayoutInflater.getContext());
        LinearLayout.LayoutParams lpVerticalBanners = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mllVerticalBanners.setOrientation(LinearLayout.VERTICAL);
        mllVerticalBanners.setVisibility(View.GONE);
        addView(mllVerticalBanners, lpVerticalBanners);
    }

    @Override
    public void onEventBannerUpdated(EventBannerSection eventBannerSection) {
        Log.d(TAG, "onEventBannerUpdated");
        scrollIntervalSec = eventBannerSection.getScrollInterval();
        // A section with zero or one banner is forced into vertical mode whatever its display
        // type. The pager and auto-scroll are therefore used only with two or more banners.
        displayType = eventBannerSection.getEventBanners().size() > 1 ? eventBannerSection.getDisplayType() : DISPLAY_TYPE_VERTICAL;
        Log.d(TAG, "onBannerUpdated; eventBannerSize=" + eventBannerSection.getEventBanners().size() + ", scrollIntervalSec=" + scrollIntervalSec + ", displayType=" + displayType);
        mEventBannerList = eventBannerSection.getEventBanners();
        
        // Layout work is deferred to mHandler, so it runs after this method returns even when
        // called on the handler's own thread.
        Message message = new Message();
        message.what = WHAT_UPDATE_UI;
        mHandler.sendMessage(message);
    }

    /**
     * Number of pending scroll ticks: start increments it, each delivery decrements it, and stop
     * resets it to 0.
     */
    int mHandlerCounter = 0;

    /**
     * Clearing first keeps at most one tick queued. A tick is scheduled only with a positive
     * interval in pager mode; for example, an interval of 3 gives a 3000 ms delay.
     */
    public void startScheduleScrollToNextPage() {
        Log.d(TAG, "startScheduleScrollToNextPage");
        stopScheduleScrollToNextPage();
        if (scrollIntervalSec <= 0 ||  isShowVerticalMode()) {
            Log.d(TAG, "ignore startScheduleScrollToNextPage; scrollIntervalSec=" + scrollIntervalSec + ", isShowVerticalMode=" + isShowVerticalMode());
        } else {
            Message message = new Message();
            message.what = WHAT_SCROLL_TO_NEXT_PAGE;
            mHandler.sendMessageDelayed(message, scrollIntervalSec * 1000);
            mHandlerCounter++;
        }
    }
    
    public void stopScheduleScrollToNextPage() {
        mHandler.removeMessages(WHAT_SCROLL_TO_NEXT_PAGE);
        mHandlerCounter = 0;
    }
    
    /**
     * Advances one internal position, and jumps back to external item 0 once the next position
     * reaches the internal count. Outside infinite-loop mode nothing moves and nothing is
     * rescheduled, so auto-scroll halts.
     */
    public void scrollToNextPage() {
        Log.d(TAG, "scrollToNextPage");
        if (mPagerAdapter.isInfiniteLoopMode()) {
            if (bActivityJustResume) {
                Log.i(TAG, "scrollToNextPage; bActivityJustResume; set to 1");
                bActivityJustResume = false;
            }
            
            int currentIntPosition = mIndicator.getCurrentIntItem();
            int nextIntPosition = currentIntPosition + 1;
            int intCount = mIndicator.getIntCount();
            Log.d(TAG, "scrollToNextPage; nextIntPosition=" + nextIntPosition + ", intCount=" + intCount);
            if (nextIntPosition >= intCount) {
                Log.w(TAG, "scrollToNextPage; nextPagePosition out of range");
                mIndicator.setCurrentExtItem(0, true);
            } else {
                mIndicator.setCurrentIntItem(nextIntPosition, true);
            }

            Log.d(TAG, "scrollToNextPage; mHandlerCounter=" + mHandlerCounter);
            // The handler already decremented the counter, so an automatic tick normally finds 0
            // here and keeps the cycle going.
            if (mHandlerCounter == 0) {
                Log.d(TAG, "scrollToNextPage; startScheduleScrollToNextPage");
                startScheduleScrollToNextPage();
            }
        } else {
            Log.d(TAG, "scrollToNextPage ignore; not isInfiniteLoopMode");
        }
    }

    boolean bActivityJustResume = false;
    
    /**
     * Logs the current internal item and sets bActivityJustResume, which the next infinite-loop
     * tick of scrollToNextPage clears.
     */
    public void onActivityResume() {
        Log.d(TAG, "onActivityResume");
        int intItem = mIndicator.getCurrentIntItem();
        Log.d(TAG, "onActivityResume; intItem=" + intItem);
        bActivityJustResume = true;
    }
    
    /**
     * mParams is the same object installed by setLayoutParams in initUi, so setting its height
     * resizes this view's layout params.
     */
    private void updateLayout() {
        int bannerCount = mEventBannerList.size();
        boolean isShowMebView = bannerCount > 0 ? true : false;
        boolean isShowIndicator = bannerCount > 1 ? true : false;
        Log.d(TAG, "updateLayout; getDensityDpi=" + DisplayUtils.getDensityDpi() + ", eventBannerHeight=" + getEventBannerHeight() + ", isShowIndicator=" + isShowIndicator);
        mParams.height = getMultipleEventBannerHeight(bannerCount, isShowIndicator);
        Log.d(TAG, "updateLayout; meb.height=" + mParams.height);
        
        mPager.setBackgroundColor(0xFFFF0000);
        mRlHorizontalBanners.setBackgroundColor(0xFF00FF00);
        mllVerticalBanners.setBackgroundColor(0xFF0000FF);
        
        // Vertical mode rebuilds every banner view from scratch on each update and stops the pager
        // timer.
        if (isShowVerticalMode()) {
            mRlHorizontalBanners.setVisibility(View.GONE);
            if (isShowMebView) {
                mllVerticalBanners.setVisibility(View.VISIBLE);
            } else {
                mllVerticalBanners.setVisibility(View.GONE);
            }
            Context context = eventBannerManager.getContext();
            mllVerticalBanners.removeAllViews();
            Log.d(TAG, "updateLayout; vertical; mEventBannerList.size=" + mEventBannerList.size());
            for (int i=0; i < mEventBannerList.size(); i++) {        
                // Banner views are created with the manager's context rather than this view's
                // context.
                EventBannerView eventBannerView = new EventBannerView(context);
                eventBannerView.setEventBannerListener(mEventBannerListener);
                eventBannerView.updateBanner(mEventBannerList.get(i));
                LinearLayout.LayoutParams lpEventBannersectionView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getEventBannerHeight());
                mllVerticalBanners.addView(eventBannerView, lpEventBannersectionView);
                
                // Dividers go only between banners, so n banners get n - 1 dividers. This matches
                // the (size - 1) term in getMultipleEventBannerHeight.
                if (i < mEventBannerList.size() - 1) {
                    ImageView ivDivider = new ImageView(mLayoutInflater.getContext());
                    ivDivider.setBackgroundColor(0xFFFF6600);
                    LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPageIndicatorHeight());
                    mllVerticalBanners.addView(ivDivider, lpDivider);
                }
            }  
            stopScheduleScrollToNextPage();
        } else {
            mllVerticalBanners.setVisibility(View.GONE);

            if (isShowMebView) {
                mRlHorizontalBanners.setVisibility(View.VISIBLE);
            } else {
                mRlHorizontalBanners.setVisibility(View.GONE);
            }
            if (isShowIndicator) {
                mIndicator.setVisibility(View.VISIBLE);
            } else {
                mIndicator.setVisibility(View.GONE);
            }
            // Pager mode reuses the adapter, whose fragments are rebound to the new list, then
            // restarts auto-scroll.
            mPagerAdapter.updateEventBannerFragmentList(mEventBannerList, getContext(), mEventBannerListener);
            mPagerAdapter.notifyDataSetChanged();
            // At internal position 0 the indicator is moved to external item 0 without animation.
            if (mIndicator.getCurrentIntItem() == 0) {
                mIndicator.setCurrentExtItem(0, false);
            }
            startScheduleScrollToNextPage();
        }
    }
    
    public int getPageIndicatorHeight() {
        return (int) (PAGE_INDICATOR_HEIGHT_DP * eventBannerManager.getDensity());
    }
    
    public int getEventBannerHeight() {
        return (int) (EVENT_BANNER_HEIGHT_DP * eventBannerManager.getDensity());
    }
    
    /**
     * Returns 0 for an empty list. At density 2.0, vertical mode with 3 banners gives (3*120 +
     * 2*4)*2 = 736 px, and pager mode with the indicator gives (120+4)*2 = 248 px. The cast
     * truncates after multiplying.
     */
    public int getMultipleEventBannerHeight(int size, boolean isShowIndicator) {
        int multipleEventBannerHeight = DEFAULT_HEIGHT_DPI;
        if (size != 0) {
            if (isShowVerticalMode()) {
                multipleEventBannerHeight = (int) ((size * EVENT_BANNER_HEIGHT_DP + (size - 1) * PAGE_INDICATOR_HEIGHT_DP) * eventBannerManager.getDensity());
            } else {
                int indicatorHeight = isShowIndicator ? PAGE_INDICATOR_HEIGHT_DP : 0;
                multipleEventBannerHeight = (int) ((EVENT_BANNER_HEIGHT_DP + indicatorHeight) * eventBannerManager.getDensity());
            }
        }
        return multipleEventBannerHeight;
    }
    
    /**
     * displayType must not be null, or equals throws NullPointerException.
     */
    public boolean isShowVerticalMode() {
        return displayType.equals(DISPLAY_TYPE_VERTICAL);
    }

    public String getSectionName() {
        return mSectionName;
    }

    public void setSectionName(String sectionName) {
        this.mSectionName = sectionName;
        if (mIndicator != null) {
            mIndicator.setSectionName(sectionName);
        }
    }

    public int getScrollInterval() {
        return scrollIntervalSec;
    }

    /**
     * Only stores the value; an already queued tick keeps its old delay, and the next
     * onEventBannerUpdated overwrites it.
     */
    public void setScrollInterval(int scrollIntervalSec) {
        this.scrollIntervalSec = scrollIntervalSec;
    }

    public String getDisplayType() {
        return displayType;
    }

    /**
     * Takes effect at the next updateLayout or scheduling check, and is overwritten by the next
     * onEventBannerUpdated.
     */
    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }
    
    /**
     * Every Log call in this class resolves to this nested class, which forwards to the library
     * logger only while mEnableLog is true.
     */
    private static class Log {
        
        public static void i(String tag, String string) {
            if (mEnableLog) {
                com.pelsarix.cricommonlibrary.log.Log.i(tag, string);
            }
        }
        
        public static void e(String tag, String string) {
            if (mEnableLog) {
                com.pelsarix.cricommonlibrary.log.Log.e(tag, string);
            }
        }
        
        public static void d(String tag, String string) {
            if (mEnableLog) {
                com.pelsarix.cricommonlibrary.log.Log.d(tag, string);
            }
        }
        
        public static void v(String tag, String string) {
            if (mEnableLog) {
                com.pelsarix.cricommonlibrary.log.Log.v(tag, string);
            }
        }
        
        public static void w(String tag, String string) {
            if (mEnableLog) {
                com.pelsarix.cricommonlibrary.log.Log.w(tag, string);
            }
        }
    }
}
