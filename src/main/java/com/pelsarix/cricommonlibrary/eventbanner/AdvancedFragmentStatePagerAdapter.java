/*
 * Pager adapter that wraps a subclass's real pages, supplied through getExtCount and getExtItem.
 * In loop mode it adds two pages: one before the first page that shows lastFragment, and one after
 * the last page that shows firstFragment. getCount, getItem and getExtPosition each check
 * isInfiniteLoopMode, so changing the flag changes the count and the mapping together. Subclasses
 * must assign firstFragment and lastFragment before the pager asks for the edge pages.
 */
package com.pelsarix.cricommonlibrary.eventbanner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelsarix.cricommonlibrary.log.Log;

public abstract class AdvancedFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	private static final String TAG = "AdvancedFragmentStatePagerAdapter";
	protected boolean isInfiniteLoopEnabled = true;
	
	/**
	 * Returned for the two added edge pages; when either is unset, getItem logs an error and
	 * returns null.
	 */
	protected Fragment firstFragment, lastFragment;
    public AdvancedFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public boolean isInfiniteLoopEnabled() {
		return isInfiniteLoopEnabled;
	}



	public void setInfiniteLoopEnabled(boolean isInfiniteLoopEnabled) {
		this.isInfiniteLoopEnabled = isInfiniteLoopEnabled;
	}



	/**
	 * Loop mode needs at least two real pages; with one page, getCount stays 1 and no copies are
	 * added.
	 */
	public boolean isInfiniteLoopMode() {
		return isInfiniteLoopEnabled && getExtCount() > 1;
	}
	
	@Override
    public final Fragment getItem(int position) {
    	Fragment item;
        if (isInfiniteLoopMode()) {
        	// the first and last pages are copies of the last and first items
        	if (position == 0) {
        		if (lastFragment == null) {
        			Log.e(TAG, "lastFragment is null; count=" + getExtCount());
        		}
        		item = lastFragment;
        	} else if (position == getCount() - 1) {
        		if (firstFragment == null) {
        			Log.e(TAG, "firstFragment is null; count=" + getExtCount());
        		}
        		item = firstFragment;
        	} else {
        		position = getExtPosition(position);
        		item = getExtItem(position);
        	}
        } else {
            item = getExtItem(position);
        }
        return item;
    }
    
    public abstract Fragment getExtItem(int position);
    
    @Override
    public final int getCount() {
        int count;
        if (isInfiniteLoopMode()) {
            count = getExtCount() + 2;
        } else {
            count = getExtCount();
        }
        return count;
    }
    
    public abstract int getExtCount();
    
    public int getExtPosition(int position) {
    	int extPosition;
		if (isInfiniteLoopMode()) {
    		int extCount = getExtCount();
    		// Shifts each position back by one to skip the leading copy. With 3 real pages, pager
    		// positions 1, 2 and 3 map to 0, 1 and 2, and position 0 maps to 2, which matches
    		// lastFragment. Adding extCount before the modulo keeps position 0 from going
    		// negative.
    		extPosition = (position + extCount - 1) % extCount;
    	} else {
    		extPosition = position;
    	}
    	return extPosition;
    }
    
    /**
     * Reads the same flag as isInfiniteLoopEnabled.
     */
    public boolean isEnableInfiniteLoop() {
		return isInfiniteLoopEnabled;
	}



	public void setEnableInfiniteLoop(boolean isInfiniteLoopEnabled) {
		this.isInfiniteLoopEnabled = isInfiniteLoopEnabled;
	}
}
