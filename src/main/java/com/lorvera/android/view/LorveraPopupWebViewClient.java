/*
 * Decides, for a popup or banner WebView, which navigations load in place and which are taken
 * over. URLs under the campaign prefix taken from the bean always load in the WebView. Other URLs
 * are routed by whether the hit test reports a touched element: to the WebView itself, to
 * newWebViewIntent, or to the popup callback's openLorveraBrowser. After each page finishes, the
 * attached banner is resized when dynamic height is on, so setBannerObject should be called before
 * setDynamicBannerHeight(true).
 */
package com.lorvera.android.view;

import android.content.Context;
import android.webkit.WebView;

import com.lorvera.android.activity.LorveraPopupActivity;
import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.logcontroller.LogController;

public class LorveraPopupWebViewClient extends LorveraWebViewClient {
	private LorveraPopupWebViewCallback lorveraPopupWebViewCallback;
	private boolean isDynamicBannerHeight = false;
	private LorveraInAppBanner bannerObject;

	public enum LORVERA_WEBVIEW_CONTENT_TYPE {
		TYPE_HTML,
		TYPE_IMAGE
	}
	
	private LORVERA_WEBVIEW_CONTENT_TYPE currentType = LORVERA_WEBVIEW_CONTENT_TYPE.TYPE_IMAGE;
	private String campaignURL;
	
	/**
	 * Leaves the prompt texts and campaignURL unset, so with this constructor no URL skips the
	 * routing below.
	 */
	public LorveraPopupWebViewClient(Context context, LORVERA_WEBVIEW_CONTENT_TYPE type, LorveraInAppCallback lorveraInAppCallback) {
		super(context, lorveraInAppCallback);
		this.currentType = type;
	}
	
	public LorveraPopupWebViewClient(Context context, LORVERA_WEBVIEW_CONTENT_TYPE type, LorveraInAppCallback lorveraInAppCallback, LorveraBean lorveraBean) {
		super(context, lorveraInAppCallback);
		this.currentType = type;
		
    	// lorveraBean must not be null. Its prompt texts fill the inherited prompt fields, and its
    	// html link becomes the campaign prefix.
    	promptMessage = lorveraBean.content;
    	promptCancel = lorveraBean.cancel;
    	promptConfirm = lorveraBean.confirm;
    	
    	campaignURL = lorveraBean.html;
	}
	
	public void setLorveraPopupWebViewCallback(LorveraPopupWebViewCallback lorveraPopupWebViewCallback) {
		this.lorveraPopupWebViewCallback = lorveraPopupWebViewCallback; 
	}
	
	public void setContentType(LORVERA_WEBVIEW_CONTENT_TYPE type) {
		this.currentType = type;
	}
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		boolean overrideUrl = false;
		
		// Returning false lets the WebView load the URL itself. With prefix P, a URL P/next skips
		// all routing and loads in place; with no prefix, every URL is routed.
		if ((campaignURL == null) || (!url.startsWith(campaignURL))) {
		
	        WebView.HitTestResult hitTestResult = view.getHitTestResult();
	        
			LogController.debug("[LorveraPopupWebViewClient] shouldOverrideUrlLoading( url = ["+ url +"] )");
			if (hitTestResult != null) {
				LogController.debug("[LorveraPopupWebViewClient] hitTestResult is not null");
	        	
		        // A non-null extra means the navigation came from a touched element, so only this
		        // branch may hand the URL to the in-app browser.
		        if (hitTestResult.getExtra() != null) {
		    		LogController.debug("[LorveraPopupWebViewClient] hitTestResult.getExtra() is not null");
		        	
		        	// Returns at once so the lorvera API URL loads in the WebView.
		        	if (isLorveraApi(url)) {
		    			LogController.debug("[LorveraPopupWebViewClient] isLorveraApi = [true] --> loadUrl( "+ url +" )");
		        		return false;
		        	}
		        	else if (isLoadInNewIntent(url)) {
		    			LogController.debug("[LorveraPopupWebViewClient] isLoadInNewIntent = [true] --> newWebViewIntent( "+ url +" )");
		        		newWebViewIntent(url);
		        		overrideUrl = true;
		        	}
		        	else {
		        		// The static flag is cleared before the browser handoff, whether or not a
		        		// callback is set.
		        		LorveraPopupActivity.backgroundWebViewClicked = false;
		        		if (lorveraPopupWebViewCallback != null) {
			    			LogController.debug("[LorveraPopupWebViewClient] lorveraPopupWebViewCallback --> openLorveraBrowser( "+ url +" )");
		        			lorveraPopupWebViewCallback.openLorveraBrowser(url);
			        		
			        		overrideUrl = true;
		        		}
		        		else {
		        			// The URL is still consumed without a callback, so nothing opens and
		        			// the WebView stays on its current page.
		        			overrideUrl = true;
		        		}
		        	}
		        }
		        else {
		    		LogController.debug("[LorveraPopupWebViewClient] hitTestResult.getExtra() is null");
		        	
		        	if (isLoadInNewIntent(url)) {
		    			LogController.debug("[LorveraPopupWebViewClient] isLoadInNewIntent = [true] --> newWebViewIntent( "+ url +" )");
		        		newWebViewIntent(url);
		        		overrideUrl = true;
		        	}
		        	else {
		    			// overrideUrl stays false, so the WebView loads the URL.
		    			LogController.debug("[LorveraPopupWebViewClient] isLoadInNewIntent = [false] --> loadUrl( "+ url +" )");
		        	}
		        }
			}
			else {
				LogController.debug("[LorveraPopupWebViewClient] hitTestResult is null");
	        	
	        	if (isLoadInNewIntent(url)) {
        			LogController.debug("[LorveraPopupWebViewClient] isLoadInNewIntent = [true] --> newWebViewIntent( "+ url +" )");
	        		newWebViewIntent(url);
	        		overrideUrl = true;
	        	}
	        	else {
        			LogController.debug("[LorveraPopupWebViewClient] isLoadInNewIntent = [false] --> loadUrl( "+ url +" )");
	        	}
			}
		}
        
        return overrideUrl;
	}
	
	/**
	 * Only clears the inherited context field; it leaves the WebView, the callback and the banner
	 * untouched.
	 */
	public void destroy() {
		context = null;
	}
	
    @Override
    public void onPageFinished(WebView view, String url){
    	LogController.debug("[LorveraPopupWebViewClient] onPageFinished() start");
    	
    	super.onPageFinished(view, url);
    	// resize the banner once the page has finished loading
    	if (isDynamicBannerHeight) {
    		bannerObject.resizeHeight();;
    	}
    }

    public void setDynamicBannerHeight(boolean isDynamicBannerHeight) {
    	this.isDynamicBannerHeight = isDynamicBannerHeight;
    }
    
    public void setBannerObject(LorveraInAppBanner banner) {
    	this.bannerObject = banner;
    }
}
