package com.lorvera.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lorvera.android.tools.ScreenSize;

/**
 * The SDK's activities: they know the screen size and hide their own controls while a page shows
 * a full-screen view (LorveraWebChromeClient).
 */
public class LorveraSuperActivity extends Activity {

	protected ScreenSize screenSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenSize = new ScreenSize(this);
	}

	public void startHideElementsByCustomView() {
	}

	public void endHideElementsByCustomView() {
	}
}
