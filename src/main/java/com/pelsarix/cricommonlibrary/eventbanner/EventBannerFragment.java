/*
 * Pager page that shows one banner. The caller sets the banner and the listener on a new fragment,
 * and each onCreateView call builds a fresh EventBannerView from them.
 */
package com.pelsarix.cricommonlibrary.eventbanner;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsarix.cricommonlibrary.log.Log;

public class EventBannerFragment extends Fragment {
    private static final String TAG = "ScreenSlidePageFragment";
    private EventBanner mEventBanner;
    private EventBannerListener mEventBannerListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	Log.d(TAG, "EventBannerFragment.onCreateView");
    	
    	// The view is rebuilt on every call, using the banner and listener as they stand at that
    	// moment; both are plain fields and are not kept in savedInstanceState.
    	EventBannerView ebv = new EventBannerView(inflater.getContext());
    	ebv.setEventBannerListener(mEventBannerListener);
    	ebv.updateBanner(mEventBanner);
        return ebv;
    }

	public EventBanner getEventBanner() {
		return mEventBanner;
	}

	public void setEventBanner(EventBanner eventBanner) {
		this.mEventBanner = eventBanner;
	}

	public EventBannerListener getEventBannerListener() {
		return mEventBannerListener;
	}

	public void setEventBannerListener(EventBannerListener eventBannerListener) {
		this.mEventBannerListener = eventBannerListener;
	}
}
