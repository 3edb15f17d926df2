package com.lorvera.android.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when a survey was last shown, so that a device gets at most one survey a day.
 */
public class LorveraSurveyPref {

	private static final String PREF_NAME = "lorvera_survey_pref";
	private static final String KEY_LAST_SHOWN = "lorvera_survey_last_shown";
	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	public static boolean shouldLoadNewSurvey(Context context) {
		long lastShown = prefs(context).getLong(KEY_LAST_SHOWN, 0);
		return System.currentTimeMillis() - lastShown >= ONE_DAY;
	}

	public static void setSurveyShown(Context context) {
		prefs(context).edit().putLong(KEY_LAST_SHOWN, System.currentTimeMillis()).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
