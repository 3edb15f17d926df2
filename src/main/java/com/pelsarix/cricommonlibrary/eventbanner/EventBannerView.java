/*
 * Shows one event banner as an image stretched to fill a RelativeLayout, with a centered progress
 * spinner drawn over it. All three constructors call initUi, so the child views exist whichever
 * way the view is created. updateBanner stores the banner and, when it has a non-empty image URL,
 * starts a DownloadImageToImageViewTask and installs a click handler. The task is given the image
 * view, the URL and the spinner. The handler forwards taps to the current listener with the
 * current banner.
 */
package com.pelsarix.cricommonlibrary.eventbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.StringUtils;

public class EventBannerView extends RelativeLayout {
    private static final String  TAG = "EventBannerView";
    private ImageView            mIvBanner;
    private ProgressBar          mPbLoading;
    private EventBanner          mEventBanner;
    private EventBannerListener  mEventBannerListener;
    
    public EventBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUi(context);
    }
    public EventBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUi(context);
    }
    public EventBannerView(Context context) {
        super(context);
        initUi(context);
    }
    
    /**
     * The image is added first and the spinner second, so the spinner draws on top of the image.
     * FIT_XY stretches the image to the full view size without keeping its aspect ratio.
     */
    private void initUi(Context context) {
        mIvBanner = new ImageView(context);
        mIvBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lpImageView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mIvBanner.setLayoutParams(lpImageView);
        addView(mIvBanner);

        mPbLoading = new ProgressBar(context);
        RelativeLayout.LayoutParams lpProgressBar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpProgressBar.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mPbLoading.setLayoutParams(lpProgressBar);
        addView(mPbLoading);
    }
    
    /**
     * Precondition: eventBanner is not null, because the log call reads its fields before
     * updateUi's null check is reached.
     */
    public void updateBanner(EventBanner eventBanner) {
        Log.d(TAG, "updateBanner; mobileAction=" + eventBanner.getMobileAction()
                 + ", url=" + eventBanner.getUrl());
        mEventBanner = eventBanner;
        updateUi();
    }

    /**
     * Each guard logs and returns without downloading or touching the click handler. A banner with
     * an empty image URL therefore leaves any earlier image and click handler in place.
     */
    private void updateUi() {
        if (mEventBanner == null) {
            Log.d(TAG, "updateUi ignored; mEventBanner is null");
        } else if (mIvBanner == null) {
            Log.d(TAG, "updateUi ignored; mIvBanner is null");
        } else if (StringUtils.isNullOrEmpty(mEventBanner.getImg())) {
            Log.d(TAG, "updateUi ignored; img url is null or empty");
        } else {
            // A new download task is created and executed on every successful update.
            DownloadImageToImageViewTask downloadImageToImageViewTask = new DownloadImageToImageViewTask(mIvBanner, mEventBanner.getImg(), mPbLoading);
            downloadImageToImageViewTask.execute();
            
            // The handler reads mEventBanner and mEventBannerListener at click time, so a later
            // updateBanner or setEventBannerListener changes what a tap reports.
            mIvBanner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEventBannerListener == null) {
                        Log.w(TAG, "updateUi.mIvBanner.onClick; mEventBannerListener is null");
                    } else {
                        mEventBannerListener.onClick(mEventBanner);
                    }
                }
            });
        }
    }

    public EventBanner getEventBanner() {
        return mEventBanner;
    }
    
    public EventBannerListener getEventBannerListener() {
        return mEventBannerListener;
    }
    
    /**
     * The listener may be null; taps then only log a warning.
     */
    public void setEventBannerListener(EventBannerListener listener) {
        mEventBannerListener = listener;
    }

}
