/*
 * Sorts the device into a 1x, 2x or 3x width tier and computes a web view size and an HTML size at
 * a 16:23 aspect. It also picks a popup ad code for that tier. The tier is measured on the screen
 * width, or on the height when landscape is forced. Both constructors set the tier and then call
 * calcWebView, so every getter is ready as soon as construction ends. Ad codes come from caller
 * arguments first and then from the application's manifest meta-data, and larger tiers fall back
 * to smaller ones.
 */
package com.lorvera.android.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lorvera.android.logcontroller.LogController;

public class LorveraInfomationGetter {

	/**
	 * Dimensions are rounded down to a multiple of this step before being clamped to a tier width.
	 */
	private static final int LORVERA_WEBVIEW_SCREEN_STEP = 320;
	private static final int LORVERA_WEBVIEW_WIDTH_3X = 960;
	private static final int LORVERA_WEBVIEW_WIDTH_2X = 640;
	private static final int LORVERA_WEBVIEW_WIDTH_1_5X = 480;
	private static final int LORVERA_WEBVIEW_WIDTH_1X = 320;

	private ScreenSize screenSize;
	private boolean forceLandscape;
	private boolean showHTML;
	/**
	 * At most one of these three flags becomes true, and the constructors set exactly one;
	 * getAdCode branches on them.
	 */
	private boolean is1xScreen = false;
	private boolean is2xScreen = false;
	private boolean is3xScreen = false;
	
	private int webViewWidth;
	private int webViewHeight;
	
	private int htmlWidth;
	private int htmlHeight;
	
	/**
	 * showHTML defaults to true here. Tier example: a measured side of 1080 gives 3x, 720 gives
	 * 2x, and 480 gives 1x.
	 */
	public LorveraInfomationGetter(Activity activity, boolean forceLandscape){
		this.screenSize = new ScreenSize(activity);
		this.forceLandscape = forceLandscape;
		this.showHTML = true;
		int screenWidth;
		if(forceLandscape){
			screenWidth = screenSize.getHeight();
		}else{
			screenWidth = screenSize.getWidth();
		}
		
		if(screenWidth >= LORVERA_WEBVIEW_WIDTH_3X){
			is3xScreen = true;
		}else if (screenWidth >= LORVERA_WEBVIEW_WIDTH_2X){
			is2xScreen = true;
		}else{
			is1xScreen = true;
		}
		
		calcWebView();
	}
	
	/**
	 * Same as the other constructor, except that showHTML is chosen by the caller and selects the
	 * branch used in calcWebView.
	 */
	public LorveraInfomationGetter(Activity activity, boolean forceLandscape, boolean showHTML){
		this.screenSize = new ScreenSize(activity);
		this.forceLandscape = forceLandscape;
		this.showHTML = showHTML;
		int screenWidth;
		if(forceLandscape){
			screenWidth = screenSize.getHeight();
		}else{
			screenWidth = screenSize.getWidth();
		}
		
		if(screenWidth >= LORVERA_WEBVIEW_WIDTH_3X){
			is3xScreen = true;
		}else if (screenWidth >= LORVERA_WEBVIEW_WIDTH_2X){
			is2xScreen = true;
		}else{
			is1xScreen = true;
		}
		
		calcWebView();
	}
	
	/**
	 * The four branches cover every combination of forceLandscape and showHTML, and each one sets
	 * all four size fields.
	 */
	private void calcWebView(){
		
	    if(!forceLandscape && showHTML){
	    	int screenWidth = screenSize.getWidth();
	    	// Width 1080: 1080 % 320 = 120, leaving 960, which clamps to 960. Width 720 leaves
	    	// 640. Width 500 leaves 320, and 320 is used.
	    	int divide = screenWidth % LORVERA_WEBVIEW_SCREEN_STEP;
	    	webViewWidth = screenWidth - divide;
	   
	    	if(webViewWidth >= LORVERA_WEBVIEW_WIDTH_3X){
				webViewWidth = LORVERA_WEBVIEW_WIDTH_3X;
			}else if (webViewWidth >= LORVERA_WEBVIEW_WIDTH_2X){
				webViewWidth = LORVERA_WEBVIEW_WIDTH_2X;
			}else{
				// A width of exactly 480 rounds down to 320 but is kept at 480. Any other width
				// under 640 gets 320.
				if (screenWidth == LORVERA_WEBVIEW_WIDTH_1_5X) {
					webViewWidth = LORVERA_WEBVIEW_WIDTH_1_5X;
				} else {
					webViewWidth = LORVERA_WEBVIEW_WIDTH_1X;
				}
			}
	    	
			// Every tier width is a multiple of 16, so dividing first is exact. For example, 640 /
			// 16 = 40, and 40 × 23 = 920.
			webViewHeight = (webViewWidth / 16) * 23;
			
			htmlWidth = webViewWidth;
			htmlHeight = webViewHeight;
		}else if (forceLandscape && showHTML){
			int screenHeight = screenSize.getHeight();
	    	int divide = screenHeight % LORVERA_WEBVIEW_SCREEN_STEP;
	    	webViewHeight = screenHeight - divide;
	    	
	    	if(webViewHeight >= LORVERA_WEBVIEW_WIDTH_3X){
				webViewHeight = LORVERA_WEBVIEW_WIDTH_3X;
			}else if (webViewHeight >= LORVERA_WEBVIEW_WIDTH_2X){
				webViewHeight = LORVERA_WEBVIEW_WIDTH_2X;
			}else{
				if (screenHeight == LORVERA_WEBVIEW_WIDTH_1_5X) {
					webViewHeight = LORVERA_WEBVIEW_WIDTH_1_5X;
				} else {
					webViewHeight = LORVERA_WEBVIEW_WIDTH_1X;
				}
			}
	    	
	    	// In landscape the rounded height is the short side, and the width is stretched to
	    	// 23/16 of it. For example, a height of 640 gives a width of 920.
	    	webViewWidth = (webViewHeight / 16) * 23;
	    	
	    	htmlWidth = webViewWidth;
			htmlHeight = webViewHeight;
	    }else if (!forceLandscape && !showHTML){
	    	webViewWidth = screenSize.getWidth();
	    	// Without HTML the full width is used unrounded, and float math is truncated. For
	    	// example, 1080 gives 1552.5, which becomes 1552.
	    	webViewHeight = (int)((webViewWidth / 16.0f) * 23.0f);
	    	
	    	htmlWidth = webViewWidth;
			htmlHeight = webViewHeight;
	    }else if (forceLandscape && !showHTML){
	    	webViewHeight = screenSize.getHeight();
	    	webViewWidth = (int)((webViewHeight / 16.0f)  * 23.0f);
	    	
	    	htmlWidth = webViewWidth;
			htmlHeight = webViewHeight;
	    }
	}
	
	public int getWebViewWidth(){
		return webViewWidth;
	}
	
	public int getWebViewHeight(){
		return webViewHeight;
	}
	
	public int getHtmlWidth(){
		return htmlWidth;
	}
	
	public int getHtmlHeight(){
		return htmlHeight;
	}
	
	/**
	 * Each tier uses its own dynamic argument if it is non-null. Otherwise it reads its meta-data
	 * key, then tries the next smaller tier in the same order. If the lookup throws, for instance
	 * with no meta-data bundle, the catch returns the tier's own dynamic argument, which may be
	 * null.
	 */
	public String getAdCode(Context activity, String dynamicAdCodeFor320, String dynamicAdCodeFor640, String dynamicAdCodeFor960){
		String adCode = "";
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// The 1x tier has no fallback. A missing key yields null.
			if(is1xScreen){
				if(dynamicAdCodeFor320 == null){
					adCode = metaData.getString("lorvera_popup_adcode_320");
				}else{
					adCode = dynamicAdCodeFor320;
				}
					
			}else if(is2xScreen){
				// The 2x order is: dynamic 640, meta-data 640, dynamic 320, then meta-data 320.
				if(dynamicAdCodeFor640 == null){
					adCode = metaData.getString("lorvera_popup_adcode_640");
					if(adCode == null){
						if(dynamicAdCodeFor320 == null){
							adCode = metaData.getString("lorvera_popup_adcode_320");
						}else{
							adCode = dynamicAdCodeFor320;
						}
					}
				}else{
					adCode = dynamicAdCodeFor640;
				}
			}else if(is3xScreen){
				// The 3x order is: dynamic 960, then meta-data 960, then the full 2x chain.
				if(dynamicAdCodeFor960 == null){
					adCode = metaData.getString("lorvera_popup_adcode_960");
					if(adCode == null){
						if(dynamicAdCodeFor640 == null){
							adCode = metaData.getString("lorvera_popup_adcode_640");
							if(adCode == null){
								if(dynamicAdCodeFor320 == null){
									adCode = metaData.getString("lorvera_popup_adcode_320");
								}else{
									adCode = dynamicAdCodeFor320;
								}
							}
						}else{
							adCode = dynamicAdCodeFor640;
						}
					}
				}else{
					adCode = dynamicAdCodeFor960;
				}
			}
		}catch (Exception e){	
			if(is3xScreen){
				adCode = dynamicAdCodeFor960;
			}else if(is2xScreen){
				adCode = dynamicAdCodeFor640;
			}else{
				adCode = dynamicAdCodeFor320;
			}
		} 
		return adCode;
	}
	
	/**
	 * Returns null when there is no meta-data bundle or no "appId" key. The initial empty string
	 * survives only when the package lookup fails.
	 */
	public String getAppId(Context activity){
		String appId = "";
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			appId = metaData != null ? metaData.getString("appId") : null;
		}catch(PackageManager.NameNotFoundException e){
			LogController.error("[LorveraInAppBanner] getAppId()", e);
		}
		return appId;
	}
}
