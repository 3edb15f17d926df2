/*
 * Base activity that stores itself as mContext and initialises the common library before the
 * framework's onCreate runs. It also creates the PopupManager that gets first use of the back key,
 * and it logs errors through handleException, with an optional throwable.
 */
package com.pelsarix.cricommonlibrary.activity;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.manager.AppManager;
import com.pelsarix.cricommonlibrary.view.popup.PopupManager;

public abstract class BaseFmActivity extends FragmentActivity {
	protected final static String TAG = "BaseFmActivity";

	protected Context mContext;
	protected PopupManager mPopupManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		AppManager.initCriCommonLibrary(mContext);
		super.onCreate(savedInstanceState);
		mPopupManager = new PopupManager();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// The popup manager handles back first; default back handling runs only when hide returns
		// null.
		if (mPopupManager.hide() == null)
			super.onBackPressed();
	}

	public void handleException(String tag, String extraMessage) {
		handleException(tag, extraMessage, null);
	}

	public void handleException(String tag, String extraMessage, Throwable ex) {
		// When a throwable is given, its text is appended after a semicolon and its stack trace is
		// printed; otherwise only the message is logged.
		if (ex != null) {
			Log.e(tag, extraMessage + "; " + ex.toString());
			ex.printStackTrace();
			return;
		}
		Log.e(tag, extraMessage);

	}
}
