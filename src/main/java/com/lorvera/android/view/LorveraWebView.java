/*
 * A WebView that hides itself before being destroyed. On every touch-down it reports a scroll
 * change to onScrollChanged even when nothing scrolled, so scroll-based listeners also fire on
 * touches.
 */
package com.lorvera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class LorveraWebView extends WebView {
	public LorveraWebView(final Context context) {
		super(context);
	}

	public LorveraWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LorveraWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void destroy() { 
	    setVisibility(View.GONE);
	    super.destroy(); 
	} 
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	// report a one-pixel scroll on touch down
        	onScrollChanged(getScrollX(), getScrollY()+1, getScrollX(), getScrollY());
        }
		// Every event, touch-down included, still goes to the normal WebView handling.
		return super.onTouchEvent(event);
	}
}
