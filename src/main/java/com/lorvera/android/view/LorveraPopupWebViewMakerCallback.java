package com.lorvera.android.view;

import com.lorvera.android.bean.LorveraBean;

public interface LorveraPopupWebViewMakerCallback {

	/**
	 * Called when the popup's page has loaded.
	 */
	public void onLorveraPopupLoadPageFinished(String adCode, LorveraBean lorveraBean);
}
