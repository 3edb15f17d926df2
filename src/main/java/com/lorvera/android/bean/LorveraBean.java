package com.lorvera.android.bean;

import java.io.Serializable;

/**
 * One ad (or survey) as the ad server describes it. It travels to the popup in an Intent.
 */
public class LorveraBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	// the page to load; when blank, the banner is built from img and url
	public String html;
	public String img;
	public String url;
	// the texts of the confirmation asked before a tel:, sms: or market: link opens
	public String content;
	public String cancel;
	public String confirm;
}
