/*
 * Creates PublisherAdView ads through the Play Services ads library: a smart banner that stays
 * hidden until an ad loads, and a popup whose load opens DoubleClickPopupActivity. The single
 * popup view is kept in adView, along with the caller's close callback. The expected order is
 * showPopupAd, then the ad loads and the activity opens, then setIsResumeActivity(true), which
 * destroys the popup and fires the callback once. Both ad kinds are skipped when Play Services is
 * unavailable.
 */
package com.pelsarix.archive.manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.pelsarix.cricommonlibrary.log.Log;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class DoubleClickManager {
    public static final String TAG = "DoubleClickManager";
	
    //--------singleton instance--------
	private static DoubleClickManager instance;
	/**
	 * Creates the instance on first call without any lock.
	 */
	public static DoubleClickManager getInstance() {
		if (instance == null) {
			instance = new DoubleClickManager();
		}
		return instance;
	}
	
	private DoubleClickManager() { 
		
	}
	
    public interface AdClosedCallback {
    	void adClosed();
    }

	/**
	 * The popup most recently requested; destroyed before a new one is made and after it closes.
	 */
	private PublisherAdView adView;	

    private Context currentContext; 
    private AdClosedCallback popupAdClosedCallBack; 
	private Boolean isResumeActivity = false;
	private int layoutId;

	/**
	 * Returns null without Play Services. The banner is not loaded here; the caller passes it to
	 * loadAd, after which it shows on load and hides on failure.
	 */
	public PublisherAdView createStandardBanner(Context context, String strAdId) {
		if (checkPlayServices(context) == false) {
			Log.e(TAG, "checkPlayServices ERROR: device not support!");
			return null;
		}

		final PublisherAdView view = new PublisherAdView(context);
		view.setAdUnitId(strAdId);
		view.setAdSizes(AdSize.SMART_BANNER);
		view.setVisibility(View.GONE);

		view.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				Log.v(TAG, "Banner ad onAdClosed");
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.v(TAG, "Banner ad onAdFailedToLoad errorCode: " + errorCode);
				super.onAdFailedToLoad(errorCode);
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();				
				Log.v(TAG, "Banner ad onAdOpened");
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.v(TAG, "Banner ad onAdLoaded");
				view.setVisibility(View.VISIBLE);
			}

		});
		return view;
	}
	
	/**
	 * True for large and xlarge screens, comparing the size bits of screenLayout.
	 */
	private boolean isTablet(Context ctx) {
	    return (ctx.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public void showPopupAd(final Context context, final String strAdId, final AdClosedCallback adClosedCallBack) {		
		if (checkPlayServices(context) == false) {
			Log.e(TAG, "checkPlayServices ERROR: device not support!");
			return;
		}

		// Any earlier popup is destroyed, so only one is held.
		if (adView != null) {
			adView.destroy();
		}
		adView = null;
		final PublisherAdView popup = new PublisherAdView(context);
		popup.setAdUnitId(strAdId);
		AdSize newSize;
		// Sizes are in dp: 768×1024 on tablets, 360×480 otherwise.
		if (isTablet(context)) {
			newSize = new AdSize(768, 1024); 
		} else {
			newSize = new AdSize(360, 480);
		}
		popup.setAdSizes(newSize); 
		popup.setVisibility(View.GONE);

		popup.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				popup.setVisibility(View.GONE);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				Log.v(TAG, "Popup ad opened");
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.v(TAG, "Popup ad is received");
				popup.setVisibility(View.VISIBLE);

				Intent intent = new Intent();
				// Started from context without a new-task flag, so context should be an Activity.
				intent.setClass(context, DoubleClickPopupActivity.class);
				context.startActivity(intent);					
				// The callback is stored only once an ad loads; after a failed load,
				// setIsResumeActivity has nothing to fire.
				popupAdClosedCallBack = adClosedCallBack;			

				Log.v(TAG, "Popup ad loaded");
			}
		});
		
		adView = popup;
		loadAd(popup);

		Log.i(TAG, "Popup ad start load");
	}
	
	public static void loadAd(PublisherAdView adView) {
		if (adView == null) {
			Log.e(TAG, "loadAd ERROR: adView is null");
			return;
		}
		// Loading is asynchronous, so hiding the view right after the request does not undo the
		// later onAdLoaded visibility change.
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setVisibility(View.GONE);
		Log.i(TAG, "loadAd [" + adView.getAdUnitId() + "]");
	}
	
	/**
	 * Acts only on true with a pending callback. The field is cleared and the popup destroyed
	 * before the callback runs, so it fires once even if the callback calls back in.
	 */
	public void setIsResumeActivity(Boolean isResumeActivity){
		Log.d(TAG, "set IsResumeActivity = " + isResumeActivity.toString());
		this.isResumeActivity = isResumeActivity;
		if (isResumeActivity && popupAdClosedCallBack != null) {
			AdClosedCallback callback = popupAdClosedCallBack;
			popupAdClosedCallBack = null;
			if (adView != null) {
				adView.destroy();
				adView = null;
			}
			callback.adClosed();
		}
	}
	
	public PublisherAdView getPublishAdView(){
		return adView;
	}
	
	public void setLayoutId(int layoutId){
		this.layoutId = layoutId;
	}
	
	public int layoutId(){
		return layoutId;
	}
	
	public Context getCurrentContext(){
		return this.currentContext;
	}
	
	/**
	 * Any result other than SUCCESS counts as unavailable; the log differs only by whether the
	 * user could fix it.
	 */
	private boolean checkPlayServices(Context context) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
		    if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
		    	Log.i(TAG, GooglePlayServicesUtil.getErrorString(resultCode));
		    } else {
		    	Log.i(TAG, "This device is not supported.");
		    }
		    return false;
		}
		Log.i(TAG, "Google Play Service version code : '6171000'");
		return true;
	}


}
