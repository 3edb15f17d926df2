/*
 * Holds at most one full-screen view and its callback. onShowCustomView adds the view on top of
 * the activity's content and hides the web view; onHideCustomView undoes both and tells the page
 * the view is gone. The activity must be set through setLorveraSuperActivity before a page goes
 * full screen, or the request is refused.
 */
package com.lorvera.android.view;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lorvera.android.activity.LorveraSuperActivity;
import com.lorvera.android.logcontroller.LogController;

/**
 * Shows a page's full-screen view (a playing video) over the activity in place of the web view,
 * while the activity hides its own controls.
 */
public class LorveraWebChromeClient extends WebChromeClient {

	private WebView webView;
	private LorveraSuperActivity lorveraSuperActivity;
	private View customView;
	private CustomViewCallback customViewCallback;

	public LorveraWebChromeClient(WebView webView) {
		this.webView = webView;
	}

	public void setLorveraSuperActivity(LorveraSuperActivity lorveraSuperActivity) {
		this.lorveraSuperActivity = lorveraSuperActivity;
	}

	public boolean isInCustomView() {
		return customView != null;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		LogController.debug("[LorveraWebChromeClient] onShowCustomView()");
		// A second request, or one with no activity to show it in, is answered at once with
		// onCustomViewHidden, so the page does not wait.
		if (customView != null || lorveraSuperActivity == null) {
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		customViewCallback = callback;
		lorveraSuperActivity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// INVISIBLE, rather than GONE, keeps the web view's layout space.
		webView.setVisibility(View.INVISIBLE);
		lorveraSuperActivity.startHideElementsByCustomView();
	}

	@Override
	public void onHideCustomView() {
		LogController.debug("[LorveraWebChromeClient] onHideCustomView()");
		if (customView == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) customView.getParent();
		if (parent != null) {
			parent.removeView(customView);
		}
		customView = null;
		customViewCallback.onCustomViewHidden();
		customViewCallback = null;
		webView.setVisibility(View.VISIBLE);
		if (lorveraSuperActivity != null) {
			lorveraSuperActivity.endHideElementsByCustomView();
		}
	}
}
