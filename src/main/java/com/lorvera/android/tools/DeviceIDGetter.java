/*
 * Reads the device's Google advertising ID off the main thread and stores it. When no ID can be
 * read, it stores a "u"-prefixed millisecond timestamp instead. Each constructor call and each
 * updateDeviceId(Context) call starts a worker thread that runs getGoogleAdId. That thread posts
 * its result to the main looper, where updateDeviceId(String, boolean) writes the fields and
 * notifies the optional callback. getDeviceId returns null until the first result has been
 * delivered, so callers should wait for didDeviceIDReceived before reading it.
 */
package com.lorvera.android.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lorvera.android.logcontroller.LogController;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIDGetter {
	/**
	 * Holds the thread of the latest lookup. Each genDeviceId replaces it, and earlier threads
	 * still post and deliver their own results.
	 */
	private Thread mAdIdThread;
    private DeviceIDGetterCallback mDeviceIDGetterCallback;
	
	private String mDeviceId;
	
	/**
	 * Holds the limit-ad-tracking flag of the last ID read from Google Play services. A fallback
	 * ID leaves it unchanged, so it stays false until a lookup succeeds.
	 */
	private boolean mDeviceIdStatus;
	
	private String prefixWifiMacAddr = "m";		// MAC address prefix
	private String prefixUnknown = "u";			// Unknown prefix
	
	private String statusUnknown = "UNKNOWN";
	private String statusWifiMacAddr = "WIFI_MAC_ADDR";
	private String statusGoogleAdId = "GOOGLE_AD_ID";
	
	public DeviceIDGetter(Context context) {

		genDeviceId(context);
	}

    public DeviceIDGetter(Context context, DeviceIDGetterCallback mDeviceIDGetterCallback) {

    	// The callback is stored before the lookup starts, so it is already set when the result
    	// reaches the main thread.
    	this.mDeviceIDGetterCallback =  mDeviceIDGetterCallback;
		genDeviceId(context);
	}
	
	/**
	 * Starts a fresh lookup. The previous ID stays readable until the new result arrives, and the
	 * callback fires again.
	 */
	public void updateDeviceId(Context context) {
		genDeviceId(context);

	}
	
	public String getDeviceId() {
		return mDeviceId;
	}
	
	public boolean getDeviceIdStatus() {
		return mDeviceIdStatus;
	}
	
	private void genDeviceId(Context context) {
		// Check IDs
		mAdIdThread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				getGoogleAdId(context, DeviceIDGetter.this);
			}});
		
		mAdIdThread.start();
	}

	/**
	 * Runs on the main thread, posted by getGoogleAdId. The local mDeviceId shadows the field, so
	 * the stored value is written only through this.mDeviceId below.
	 */
	private void updateDeviceId(String deviceId, boolean deviceIdStatus){
		String mDeviceId = deviceId;
		String mDeviceIdPrefix = null;
		String mStatus = statusUnknown;
		
        try {
			mStatus = statusGoogleAdId;
		} catch (Exception e) {
			mDeviceId = "" + System.currentTimeMillis();
			mDeviceIdPrefix = prefixUnknown;
			mStatus = statusUnknown;
		}
        
        // No advertising id: fall back to a time based id
        if (deviceId == null) {
			mDeviceId = "" + System.currentTimeMillis();
			mDeviceIdPrefix = prefixUnknown;
			mStatus = statusUnknown;
		}
        
    	// A Google ID is stored exactly as returned, with no prefix, together with its tracking
    	// flag.
    	if (mStatus.equals(statusGoogleAdId))
    	{
        	this.mDeviceId = mDeviceId;
	        mDeviceIdStatus = deviceIdStatus;
    	} 
    	else if (mStatus.equals(statusUnknown)) 
    	{
        	// For example, with no advertising ID at currentTimeMillis 12345, the stored ID
        	// becomes "u12345" and mDeviceIdStatus keeps its previous value.
        	this.mDeviceId = mDeviceIdPrefix + mDeviceId;
    	}

        LogController.debug("[DeviceIDGetter] getDeviceId(): deviceId[" + this.mDeviceId + "], status[" + mStatus + "]");
        
        // The fields are already set at this point, so the callback reads the new ID through
        // getDeviceId.
        if (mDeviceIDGetterCallback != null) {
        	mDeviceIDGetterCallback.didDeviceIDReceived(this);
        }
	}

	/**
	 * Runs on the worker thread, because getAdvertisingIdInfo blocks and must not be called on the
	 * main thread.
	 */
	private void getGoogleAdId(Context context, final DeviceIDGetter deviceIDGetter)
	{
        final Context fContext = context;

		// Start loading Google AD ID
        AdvertisingIdClient.Info adInfo = null;
        // Any of the four caught failures leaves adInfo null, which leads to the timestamp
        // fallback.
        try {
        	adInfo = AdvertisingIdClient.getAdvertisingIdInfo(fContext);
        } catch (IOException e) {
        	LogController.error("[DeviceIDGetter] IOException error: ", e);
        	
        } catch (GooglePlayServicesNotAvailableException e) {
        	LogController.error("[DeviceIDGetter] GooglePlayServicesNotAvailableException error: ", e);
        	
        } catch (IllegalStateException e) {
        	LogController.error("[DeviceIDGetter] IllegalStateException error: ", e);
        	
        } catch (GooglePlayServicesRepairableException e) {
        	LogController.error("[DeviceIDGetter] GooglePlayServicesRepairableException error: ", e);
        	
        }
        
        final AdvertisingIdClient.Info fAdInfo = adInfo;
        // The worker thread is captured so that the main-thread task can join the thread that
        // posted it before storing the result.
        final Thread fAdIdThread = Thread.currentThread();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
				try {
					// Waits until the worker thread that ran this lookup has ended before the result is
					// stored.
					fAdIdThread.join();

					if (fAdInfo == null) {
				        deviceIDGetter.updateDeviceId(null, false);
					} else {
				        deviceIDGetter.updateDeviceId(fAdInfo.getId(), fAdInfo.isLimitAdTrackingEnabled());
					}
					
				} catch (InterruptedException e) {
					LogController.error("[DeviceIDGetter] InterruptedException error: ", e);
					
				} catch (Exception e) {
					LogController.error("[DeviceIDGetter] error: ", e);
					
				}
            }
        });
	}
	
	/**
	 * Returns an MD5 hex digest of the Wi-Fi MAC address string. If MD5 is unavailable it returns
	 * the raw address, and it returns null when the system reports no address.
	 */
	private String getWiFiMacAddress(Context context) {
		WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        
        String wiFiMacAddress = wifiInf.getMacAddress();

        if (wiFiMacAddress != null)
        {
	        byte[] defaultBytes = wiFiMacAddress.getBytes();
	        try{
	          MessageDigest algorithm = MessageDigest.getInstance("MD5");
	          algorithm.reset();
	          algorithm.update(defaultBytes);
	          byte messageDigest[] = algorithm.digest();
	          StringBuffer hexString = new StringBuffer();
	          for (int i=0; i<messageDigest.length; i++) {
	            // Integer.toHexString drops leading zeros, so byte 0x0a appends "a" and the digest
	            // string can be shorter than 32 characters.
	            hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
	          }
	          wiFiMacAddress = hexString.toString();
	        } catch(NoSuchAlgorithmException e) {
	        	LogController.error("[LorveraInAppBanner] getWiFiMacAddress()", e);
	        }
        }

        return wiFiMacAddress;
	}

}
