package com.pelsarix.archive;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.archive.receiver.NetworkChangedReceiver;
import com.pelsarix.archive.receiver.PowerSaveModeChangedReceiver;
import com.pelsarix.myutil.AppLifecycleListener;

/**
 * The application: one instance per process, reachable from code that has no context of its own.
 * It watches the process lifecycle and reads the advertising id once, off the main thread.
 */
public class ARApplication extends Application {
	private static final String TAG = "ARApplication";
	private static ARApplication instance;

	private boolean inBackground = false;
	private volatile String advertisingId;

	public static ARApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());
		// Android delivers these two only to receivers registered at run time.
		registerReceiver(new NetworkChangedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(new PowerSaveModeChangedReceiver(), new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(ARApplication.this).getId();
				} catch (Exception e) {
					Log.w(TAG, "advertising id unavailable: " + e);
				}
			}
		}).start();
	}

	public void setInBackground(boolean inBackground) {
		this.inBackground = inBackground;
	}

	/**
	 * Null until the lookup started in onCreate has answered, or where it failed.
	 */
	public String getAdvertisingId() {
		return advertisingId;
	}
}
