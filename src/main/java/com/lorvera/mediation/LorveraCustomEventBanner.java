/*
 * Adapts a Lorvera in-app banner to Google's custom event banner mediation. requestBannerAd sizes
 * the banner from the display, parses the server parameter, forwards the banner callbacks to the
 * mediation listener and starts loading. destroy later detaches and releases the same banner, so
 * it must follow a request.
 */
package com.lorvera.mediation;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.lorvera.android.view.LorveraBannerCallback;
import com.lorvera.android.view.LorveraInAppBanner;
import com.lorvera.android.view.LorveraInAppCallback;
import com.lorvera.android.view.LorveraNoAdCallback;

import java.util.HashMap;
import java.util.Map;

public class LorveraCustomEventBanner implements CustomEventBanner {

	/**
	 * Banner width in pixels, recomputed on every request: a 1080x1920 portrait screen gives 1080,
	 * and a 1920x1080 landscape one gives 960.
	 */
	private int width;
	private LorveraInAppBanner banner;
	private String adCode;

	@Override
	public void requestBannerAd(
			final CustomEventBannerListener customEventBannerListener,
			Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest,
			Object customEvent) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// In landscape the banner only takes half of the screen width
		if (metrics.widthPixels > metrics.heightPixels) {
			width = metrics.widthPixels / 2;
		} else {
			width = metrics.widthPixels;
		}
		Log.v("lorvera", "LorveraCustomEventBanner called");
		Map<String, String> map = new HashMap<String, String>();
		// The server parameter is read as key=value pairs joined by '&', so "appId=a&adCode=b"
		// yields appId a and adCode b. Each pair needs an '=', and a repeated key keeps its last
		// value.
		String[] paraArray = serverParameter.split("&");
		for (String para : paraArray) {
			String[] combineStr = para.split("=");
			map.put(combineStr[0], combineStr[1]);
		}
		adCode = map.get("adCode");
		// The banner goes into this transparent wrapper only after it has loaded.
		final LinearLayout bannerLayout = new LinearLayout(activity);
		bannerLayout.setBackgroundColor(0);
		Log.v("lorvera", "width = " + width);
		banner = new LorveraInAppBanner(activity, new Handler(), width, 320,
				map.get("appId"), adCode, null, false);
		banner.setLorveraBannerCallback(new LorveraBannerCallback() {
			@Override
			public void didShowBanner(String code) {

			}

			@Override
			public void didLoadBanner(String code) {
				Log.v("lorvera", "didLoadBanner");
				// This makes bannerLayout the banner's parent, which destroy relies on when it
				// casts the parent to LinearLayout.
				bannerLayout.addView(banner);
				Log.v("lorvera", "banner added");
				customEventBannerListener.onReceivedAd(bannerLayout);
			}

			@Override
			public void didHideBanner(String code) {
				customEventBannerListener.onDismissScreen();
			}
		});
		banner.setLorveraNoAdCallback(new LorveraNoAdCallback() {
			@Override
			public void openNoAdCallback(String code) {
				Log.v("lorvera", "no ad callback: " + code);
				customEventBannerListener.onFailedToReceiveAd();
			}
		});
		banner.setLorveraInAppCallback(new LorveraInAppCallback() {
			@Override
			public void openInAppCallback(String url) {
			}
		});
		banner.loadAd();
	}

	@Override
	public void destroy() {
		// The parent is null when the ad never loaded.
		if (banner.getParent() != null) {
			((LinearLayout) banner.getParent()).removeView(banner);
		}
		banner.destoryBanner();
	}
}
