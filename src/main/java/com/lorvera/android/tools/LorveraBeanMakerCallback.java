package com.lorvera.android.tools;

import com.lorvera.android.bean.LorveraBean;

public interface LorveraBeanMakerCallback {

	/**
	 * An ad the server answered for adCode; threadNumber tells which request it answers.
	 */
	public void lorveraBeanFromNetworkResult(int threadNumber, String adCode, LorveraBean lorveraBean);
}
