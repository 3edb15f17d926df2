/*
 * Adapts Lorvera's activity-monitor interstitials to Google's custom event interstitial mediation.
 * requestInterstitialAd stores the activity, splits the ad codes and registers a no-ad callback,
 * then reports success at once. showInterstitial hands the codes to the monitor, and destroy stops
 * the monitor for the same stored activity.
 */
package com.lorvera.mediation;

import android.app.Activity;
import android.util.Log;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.lorvera.android.staticclass.LorveraActivityMonitor;
import com.lorvera.android.view.LorveraNoAdCallback;

import java.util.HashMap;
import java.util.Map;

public class LorveraCustomEventInterstitial implements
		CustomEventInterstitial {
	
	String[] adCode;
	Activity activity;

	@Override
	public void requestInterstitialAd(final CustomEventInterstitialListener customEventInterstitialListener, Activity activity, String label,
	String serverParameter, MediationAdRequest mediationAdRequest, Object customEventExtra) {
		this.activity = activity;
		Log.v("lorvera", "LorveraCustomEventBanner called");
		Map<String, String> map = new HashMap<String, String>();
		String[] paraArray = serverParameter.split("&");
		for (String para : paraArray) {
			String[] combineStr = para.split("=");
			map.put(combineStr[0], combineStr[1]);
		}
		// The adCode value is split on '|', so "a|b|c" gives three codes for showInterstitial.
		adCode = map.get("adCode").split("\\|");
		LorveraActivityMonitor.getInstance(activity).setLorveraNoAdCallback(new LorveraNoAdCallback() {

			@Override
			public void openNoAdCallback(String code) {
				customEventInterstitialListener.onFailedToReceiveAd();
			}
			
		});
		// Success is reported without anything being loaded; a later no-ad callback from the
		// monitor reports failure instead.
		customEventInterstitialListener.onReceivedAd();
	}
	
	@Override
	public void showInterstitial() {
		// With three or more codes, the first three are used. With fewer, the first code fills all
		// three slots, so "a|b" gives a, a, a.
		if (adCode.length>2){
			LorveraActivityMonitor.getInstance(activity).activityOnResumed(activity, adCode[0], adCode[1], adCode[2]);	
		}else{
			LorveraActivityMonitor.getInstance(activity).activityOnResumed(activity, adCode[0], adCode[0], adCode[0]);
		}
	}

	@Override
	public void destroy() {
		LorveraActivityMonitor.getInstance(activity).activityOnStopped(activity);
	}

}
