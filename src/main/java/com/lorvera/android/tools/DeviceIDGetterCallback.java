/*
 * Notifies the caller, on the main thread, that DeviceIDGetter has stored an ID.
 */
package com.lorvera.android.tools;

public interface DeviceIDGetterCallback {

	public void didDeviceIDReceived(DeviceIDGetter deviceIDGetter);
	
}
