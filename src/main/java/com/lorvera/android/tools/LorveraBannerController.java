package com.lorvera.android.tools;

import com.lorvera.android.bean.LorveraBean;

/**
 * Decides whether an answer of the ad server holds something to show.
 */
public class LorveraBannerController {

	/**
	 * An ad has an id and either a page (html) or an image (img).
	 */
	public static boolean isShowBanner(LorveraBean lorveraBean) {
		return lorveraBean != null && !isBlank(lorveraBean.id) && (!isBlank(lorveraBean.html) || !isBlank(lorveraBean.img));
	}

	/**
	 * A survey has an id and the page of its form (html).
	 */
	public static boolean isShowSurvey(LorveraBean lorveraBean) {
		return lorveraBean != null && !isBlank(lorveraBean.id) && !isBlank(lorveraBean.html);
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}
}
