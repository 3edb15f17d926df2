/*
 * Pager adapter that keeps one EventBannerFragment per banner and reuses existing fragment
 * instances across updates. updateEventBannerFragmentList grows or trims the list to the banner
 * count and rebinds every fragment to its banner and the listener. It then builds two extra
 * fragments for the first and last banners and stores them in the inherited firstFragment and
 * lastFragment fields. getExtItem and getExtCount expose the list by real position.
 */
package com.pelsarix.cricommonlibrary.eventbanner;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelsarix.cricommonlibrary.log.Log;

import java.util.ArrayList;
import java.util.List;

public class MultipleEventBannerAdapter extends AdvancedFragmentStatePagerAdapter{
    private static final String TAG = "MultipleEventBannerAdapter";
    List<EventBannerFragment> eventBannerFragmentList = new ArrayList<EventBannerFragment>();


    public MultipleEventBannerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Resets the extra first/last fragments together with the list, then notifies so the pager
     * drops its pages.
     */
    public void clearEventBannerFragmentList() {
        firstFragment = null;
        lastFragment = null;
        eventBannerFragmentList.clear();
        notifyDataSetChanged();
    }

    public void updateEventBannerFragmentList(List<EventBanner> eventBanners, Context context, EventBannerListener eventBannerListener) {
        // New fragments are appended at the end; instances at lower indices are kept and only
        // rebound in the loop below.
        while (eventBannerFragmentList.size() < eventBanners.size()) {
            EventBannerFragment eventBannerPageFragment =  new EventBannerFragment();
            eventBannerFragmentList.add(eventBannerPageFragment);
        }
            
        // Repeatedly removing at index eventBanners.size() trims the tail. For example, 5
        // fragments and 3 banners removes index 3 twice, leaving indices 0 to 2.
        while (eventBannerFragmentList.size() > eventBanners.size()) {
            eventBannerFragmentList.remove(eventBanners.size());
        }

        Log.d(TAG, "updateEventBannerFragmentList; eventBannerFragmentList size=" + eventBannerFragmentList.size() + ", eventBanners size=" + eventBanners.size());
        for(int i=0; i < eventBanners.size(); i++) {
            EventBannerFragment eventBannerPageFragment = eventBannerFragmentList.get(i);
            EventBanner eventBanner = eventBanners.get(i);
            eventBannerPageFragment.setEventBanner(eventBanner);
            eventBannerPageFragment.setEventBannerListener(eventBannerListener);
        }
        
        // With an empty banner list, firstFragment and lastFragment are not reset here and keep
        // the previous update's values.
        if (eventBanners.size() > 0) {
            // The extras are new instances, not references to list entries, so the first and last
            // banners are each bound to two fragment objects.
            EventBannerFragment firstEventBannerPageFragment =  new EventBannerFragment();
            firstEventBannerPageFragment.setEventBanner(eventBanners.get(0));
            firstEventBannerPageFragment.setEventBannerListener(eventBannerListener);
            firstFragment = firstEventBannerPageFragment;
            
            EventBannerFragment lastEventBannerPageFragment =  new EventBannerFragment();
            lastEventBannerPageFragment.setEventBanner(eventBanners.get(eventBanners.size() - 1));
            lastEventBannerPageFragment.setEventBannerListener(eventBannerListener);
            lastFragment = lastEventBannerPageFragment;
        }
        
        notifyDataSetChanged();
    }

    @Override
    public Fragment getExtItem(int realPosition) {
        return eventBannerFragmentList.get(realPosition);
    }

    @Override
    public int getExtCount() {
        return eventBannerFragmentList.size();
    }
}
