/*
 * Holds shared constants: an audio log tag, two compile-time feature flags, a program type code,
 * web page addresses for terms of use, registration, password recovery and membership upgrade, and
 * action strings for broadcasts about login, playback, content updates and clip URL changes.
 */
package com.pelsarix.archive.util;

public final class ARConstants {
	
	/**
	 * This is the only member that is not final, so any code can reassign it at run time.
	 */
	public static String AUDIO_LOG_TAG = "araudio";
	
	public static final boolean GET_LOCATION_FOR_PIXEL = false;
	public static final boolean NEED_TRACKING = true;
	
	public static final int PROGRAM_TYPE_MUSIC = 3;
	
	public static final String TNC_URL = "http://www.radio-archive.example/main/projects/iPhone/archive/tou.html";
	public static final String CATE_TITLE = "CATE_TITLE";
	public static final String LOGIN_CHANGED_INTENT = "com.pelsarix.archive.loginbroadcast";
	public static final String PLAYBACK_ALERT_INTENT = "com.pelsarix.archive.playbackalertbroadcast";
	public static final String PLAYBACK_CHANGED_INTENT = "com.pelsarix.archive.playbackbroadcast";
	public static final String REGISTERATION_URL = "http://apps.radio-archive.example/apps/crmembership/reg_selectlevel_mobile.html?from=androidarchive";
	public static final String FORGET_PW_URL = "http://apps.radio-archive.example/framework/pccs.gateway?from=android&url=jsp/crmembership/forget_pw1.jsp";
	public static final String UPGRADE_MEMBER_URL = "http://apps.radio-archive.example/main/crmembership/subscribe_archive_mobile.jsp";
	
	public static final String CONTENT_UPDATE_INTENT = "com.pelsarix.archive.contentupdatebroadcast";
	
	public static final String BROADCAST_ACTION_CLIPS_URL_UPDATED = "broadcast_action_clips_url_updated";

}
