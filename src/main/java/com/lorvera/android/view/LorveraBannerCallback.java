package com.lorvera.android.view;

public interface LorveraBannerCallback {

	/**
	 * The ad for adCode has loaded.
	 */
	public void didLoadBanner(String adCode);

	public void didShowBanner(String adCode);

	public void didHideBanner(String adCode);
}
