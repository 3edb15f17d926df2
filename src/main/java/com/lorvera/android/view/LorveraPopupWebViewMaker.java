/*
 * Builds one popup WebView at a time and keeps it, with its client and chrome client, in public
 * static fields shared by every caller. makePopupWebview destroys any earlier WebView, configures
 * settings and installs a client that reports page completion to the maker callback. It then loads
 * either the bean's html link or banner HTML generated from the bean's image and target URL. The
 * two loaders read the static fields, so they only work after makePopupWebview has assigned them.
 */
package com.lorvera.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.logcontroller.LogController;
import com.lorvera.android.staticclass.LorveraActivityMonitor;
import com.lorvera.android.tools.LorveraBannerHtmlMaker;

public class LorveraPopupWebViewMaker {
	
	public static LorveraActivityMonitor lorveraActivityMonitor;
	public static LorveraPopupWebViewClient lorveraPopupWebViewClient;
	public static LorveraWebChromeClient lorveraWebChromeClient;
	public static WebView lorveraPopupWebView;

	@SuppressLint("SetJavaScriptEnabled")
	public static void makePopupWebview(final Context context, final String adCode, final LorveraBean lorveraBean, final int bannerWidth, final int bannerHeight, final LorveraPopupWebViewMakerCallback lorveraPopupWebViewMakerCallback, LorveraInAppCallback lorveraInAppCallback, boolean forceLandscape) {
		LogController.debug("LorveraPopupWebViewMaker.makePopupWebview");
		
		// Zoom and wide viewport are enabled only for a non-blank html link; a null link, or one
		// of only spaces that trims to length zero, counts as absent.
		boolean supportScale = false;
		
		String link = lorveraBean.html;
		if ((link != null) && (link.trim().length() != 0)) {
			supportScale = true;
		}
		
		// The previous WebView is destroyed before the static reference is overwritten, so it is
		// not left alive and unreachable.
		if (lorveraPopupWebView != null) {
			lorveraPopupWebView.destroy();
		}
		
		lorveraPopupWebView = new WebView(context) { 
			@Override
			public void destroy() { 
				setVisibility(View.GONE);
				super.destroy(); 
			} 
		};
		
        // Plugin state is set only from GINGERBREAD up to, but not including, JELLY_BEAN_MR2.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)) {
        	lorveraPopupWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        lorveraPopupWebView.getSettings().setJavaScriptEnabled(true);
        lorveraPopupWebView.getSettings().setSupportZoom(supportScale);;
        lorveraPopupWebView.getSettings().setBuiltInZoomControls(false);
        lorveraPopupWebView.getSettings().setUseWideViewPort(supportScale);
        lorveraPopupWebView.setVerticalScrollBarEnabled (false);
        // LOAD_NO_CACHE makes each load fetch fresh content instead of using a cached copy.
        lorveraPopupWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        lorveraPopupWebView.setHorizontalScrollBarEnabled(false);
        lorveraPopupWebView.setVerticalScrollbarOverlay(true);
        lorveraPopupWebView.setHorizontalScrollbarOverlay(true);
        lorveraPopupWebView.setFocusable(true);
        lorveraPopupWebView.setFocusableInTouchMode(true);
        lorveraPopupWebView.getSettings().setDomStorageEnabled(true);
        
        // Starts as TYPE_IMAGE; the loader chosen below sets the real type. The override notifies
        // the maker callback with adCode and the bean before the parent's onPageFinished runs.
        lorveraPopupWebViewClient = new LorveraPopupWebViewClient(context, LorveraPopupWebViewClient.LORVERA_WEBVIEW_CONTENT_TYPE.TYPE_IMAGE, lorveraInAppCallback, lorveraBean) {
        	
        	@Override
            public void onPageFinished(WebView view, String url) {
				LogController.debug("[LorveraPopupWebViewMaker] onPageFinished( url = ["+ url +"] )");
        		if (lorveraPopupWebViewMakerCallback != null) {
					LogController.debug("[LorveraPopupWebViewMaker] lorveraPopupWebViewMakerCallback.onLorveraPopupLoadPageFinished");
        			lorveraPopupWebViewMakerCallback.onLorveraPopupLoadPageFinished(adCode, lorveraBean);
        		}
        		super.onPageFinished(view, url);
        	}
        };
        
        lorveraPopupWebView.setWebViewClient(lorveraPopupWebViewClient);
        lorveraWebChromeClient = new LorveraWebChromeClient(lorveraPopupWebView);
        lorveraPopupWebView.setWebChromeClient(lorveraWebChromeClient);
        
        if ((link != null) && (link.trim().length() != 0)) {
    		webViewLoadByLink(link);
        }
        else {
    		webViewLoadByScript(lorveraBean, bannerWidth, bannerHeight);
        }
	}
	
	private static void webViewLoadByLink(String link) {
		LogController.debug("[LorveraPopupWebViewMaker] webViewLoadByLink lorveraPopupWebViewClient " + lorveraPopupWebViewClient);
		if (lorveraPopupWebViewClient != null) {
			lorveraPopupWebViewClient.setContentType(LorveraPopupWebViewClient.LORVERA_WEBVIEW_CONTENT_TYPE.TYPE_HTML);
			lorveraPopupWebView.loadUrl(link);
		}
	}
	
	private static void webViewLoadByScript(LorveraBean lorveraBean, int bannerWidth, int bannerHeight) {
		LogController.debug("[LorveraPopupWebViewMaker] webViewLoadByScript lorveraPopupWebViewClient " + lorveraPopupWebViewClient + " lorveraPopupWebView " + lorveraPopupWebView);
        if (lorveraPopupWebViewClient != null) {
            lorveraPopupWebViewClient.setContentType(LorveraPopupWebViewClient.LORVERA_WEBVIEW_CONTENT_TYPE.TYPE_IMAGE);
            // The banner markup is built from the bean's img and url at the requested size, then
            // loaded with a null base URL.
            String bannerScript = LorveraBannerHtmlMaker.make(lorveraBean.img, lorveraBean.url, bannerWidth, bannerHeight);
            if (lorveraPopupWebView != null) {
            	lorveraPopupWebView.loadDataWithBaseURL(null, bannerScript, "text/html", "utf-8", null);
            }
        }
	}
	
	/**
	 * An instance method that clears the shared static WebView, so it affects whichever popup was
	 * built last.
	 */
	public void destoryPopupWebView() {
		LogController.debug("[LorveraPopupWebViewMaker] destoryPopupWebView lorveraPopupWebView " + lorveraPopupWebView);
		if (lorveraPopupWebView != null) {
			lorveraPopupWebView.destroy();
			lorveraPopupWebView = null;
		}
	}
}
