/*
 * Shows the splash layout for a fixed delay and then replaces itself with MainActivity. onCreate
 * loads configuration, logs, inflates the layout and creates the Handler. Each onResume posts the
 * hand-off task SPLASH_DURATION ms ahead and each onPause cancels it, so leaving early stops the
 * hand-off and coming back restarts the full wait.
 */
package com.pelsarix.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsarix.archive.config.ConfigHelper;
import com.pelsarix.cricommonlibrary.gcm.GCMUtils;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.SystemUtils;

public class SplashScreenActivity extends AppCompatActivity {

	/**
	 * Milliseconds; the wait restarts from zero on every resume.
	 */
	private static final int SPLASH_DURATION = 2500;
	private static final String TAG = "SplashScreenActivity";
	private Handler handler;
	private Runnable splashTask = new Runnable() {

		// Runs on the thread that created the Handler. Finishing first means Back from
		// MainActivity does not return to the splash.
		public void run() {

			finish();

			Intent startMainActivityIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
			SplashScreenActivity.this.startActivity(startMainActivityIntent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ConfigHelper.initConfig(this, true, false);
		android.util.Log.d(TAG, "isEnable=" + Log.isEnable());
		Log.d(TAG, "deviceId=" + SystemUtils.getDeviceID());
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_splash);

		this.handler = new Handler();
		
		// register GCM
		GCMUtils.regGCM(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(splashTask, SPLASH_DURATION);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.removeCallbacks(splashTask);
		}
	}
}
