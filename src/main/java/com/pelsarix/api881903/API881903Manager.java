/*
 * A single shared instance builds requests to the radio API and turns login replies into Bundles.
 * Every call goes through request, which adds the version, app id and device id to the parameters,
 * plus device details for POST. It builds the URL from CURRENT_DOMAIN and passes it to
 * API881903Util.openUrl. The device id, app version and network type are instance fields that
 * callers set and every request reads, so they should be set before the first call. Cookies are
 * kept by a process-wide CookieManager that accepts all cookies.
 */
package com.pelsarix.api881903;

import android.os.Build;
import android.os.Bundle;

import com.pelsarix.cricommonlibrary.config.CriConfig;
import com.pelsarix.cricommonlibrary.log.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class API881903Manager {
	
	private static final String TAG = "API881903Manager";
	private static API881903Manager instance = null;
	
	/**
	 * Locking on the class lets only one instance be created even when the first calls race; later
	 * calls just read the field.
	 */
	public static API881903Manager getInstance() {
		synchronized (API881903Manager.class) {
			if (instance == null) {
				instance = new API881903Manager();
			}
		}
		return instance;
	}
	
	// Version
	public static final String API_SDK_VERSION = "1.0";
	private String mAppVersoin;
	private String mDeviceId;
	private String mNetwork;

    public static final int HEADER_RESPONSE_INVALID = 5000;
    
    // API Domain 
    public static final String PRODUCTION_DOMAIN = "http://api.radio.example";
    public static final String DEV_DOMAIN = "http://api.dev.radio.example";
    public static final String API_FILE_PATH = "mobile/archive/android/";
    public static final String API_NAME = "androidapi";
    // API general error code
    public static final int API_GENERAL_ERROR_CODE =  5000;
    
    /**
     * Must be assigned before any request, because both request overloads put it at the start of
     * every URL; POST requests switch to https only when it matches PRODUCTION_DOMAIN.
     */
    public static String CURRENT_DOMAIN;
	
	/**
	 * Installing a new handler with an in-memory store discards every cookie gathered so far.
	 */
	public void resetCookie() {
		CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
		
		CookieHandler.setDefault(manager);
	}
	
    private API881903Manager() {
    	
		CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(manager);
		// Stays at nonetwork until setNetwork is called; POST requests send it as devwireless.
		mNetwork = "nonetwork";
    }
    
    public String getAppVersion() {
    	return mAppVersoin;
    }
    
    public void setAppVersion(String appVersion) {
    	mAppVersoin = appVersion;
    }
    
    /**
     * Parses the reply the same way as login but authenticates with a saved token instead of a
     * login id and password; a reply lacking token, display_name or services throws JSONException.
     */
    public Bundle autoLogin(String token) throws FileNotFoundException, MalformedURLException, IOException, JSONException, API881903Exception {
    	Bundle params = new Bundle();
    	params.putString("deviceid", mDeviceId);
		params.putString("responsetype", "json");
		params.putString("action", "login");
		params.putString("token", token);
		String resp = request("servlet/LoginServlet", "POST", params);
		JSONObject result = API881903Util.parseJson(resp);
		
		Bundle rb = new Bundle();
		rb.putString("token", result.getString("token"));
		rb.putString("displayName", result.getString("display_name"));
		rb.putInt("srevices", result.getInt("services"));
		return rb;
    }

    /**
     * Only the raw reply is logged, and the method always returns null, so callers get no result
     * Bundle.
     */
    public Bundle logout() throws FileNotFoundException, MalformedURLException, IOException, JSONException, API881903Exception {
    	Bundle params = new Bundle();
    	params.putString("deviceid", mDeviceId);
		params.putString("responsetype", "json");
		params.putString("action", "logout");
		String resp = request("servlet/LoginServlet", "POST", params);
		Log.d(TAG, "logout-" + resp);
		return null;
    }
    
	public Bundle login(String loginId, String pw) throws FileNotFoundException, MalformedURLException, IOException, JSONException, API881903Exception {
		Bundle params = new Bundle();
		params.putString("loginid", loginId);
		params.putString("pwd", pw);
		params.putString("deviceid", mDeviceId);
		params.putString("responsetype", "json");
		params.putString("action", "login");
		String resp = request("servlet/LoginServlet", "POST", params);
		// The response carries the session token, so it is not logged
		Log.d(TAG, "login");
		JSONObject result = API881903Util.parseJson(resp);
		
		Bundle rb = new Bundle();
		rb.putString("token", result.getString("token"));
		rb.putString("displayName", result.getString("display_name"));
		rb.putInt("srevices", result.getInt("services"));
		return rb;
	}
	
    public static interface ActivityListener {
        public void onComplete(Bundle param);
        public void onError(Exception e);
        public void onAPI881903Exception(API881903Exception ce);
    }
    
	/**
	 * Sends the same request as login, but on a new thread; the listener's callbacks run on that
	 * background thread, so UI work must be posted back to the main thread by the caller.
	 */
	public void loginAysnc(String loginId, String pw, final ActivityListener listener) {
		final Bundle params = new Bundle();
		params.putString("loginid", loginId);
		params.putString("pwd", pw);
		params.putString("deviceid", mDeviceId);
		params.putString("responsetype", "json");
		params.putString("action", "login");
		
		new Thread() {
			@Override public void run() {
				try {
					String resp = request("servlet/LoginServlet", "POST", params);
					Log.d(TAG, "loginAysnc");
					JSONObject result = API881903Util.parseJson(resp);
					
					Bundle rb = new Bundle();
					rb.putString("token", result.getString("token"));
					rb.putString("displayName", result.getString("display_name"));
					rb.putInt("srevices", result.getInt("services"));
					listener.onComplete(rb);
				} catch (FileNotFoundException e) {
					listener.onError(e);
				} catch (MalformedURLException e) {
					listener.onError(e);
				} catch (IOException e) {
					listener.onError(e);
				} catch (JSONException e) {
					listener.onError(e);
				} catch (API881903Exception ce) {
					listener.onAPI881903Exception(ce);
				}
			}
		}.start();
	}
	
	public static interface APIRequestListener {
        public void onComplete(String resp, Object state);
        public void onFileNotFoundException(FileNotFoundException e, Object state);
        public void onMalformedURLException(MalformedURLException e, Object state);
        public void onIOException(IOException e, Object state);
        public void onAPI881903Exception(API881903Exception e, Object state);
	}
	
	/**
	 * Runs request on a new thread and hands state back unchanged to the callback, so a caller can
	 * match each reply to its call; FileNotFound and MalformedURL are caught before the broader
	 * IOException so each reaches its own callback.
	 */
	public void requestAsync(final String methodName, final String httpMethod, final Bundle params, 
			final APIRequestListener listener, final Object state) {
        new Thread() {
            @Override public void run() {
                try {
                	String resp = request(methodName, httpMethod, params);
                    listener.onComplete(resp, state);
                } catch (FileNotFoundException e) {
                	listener.onFileNotFoundException(e, state);
                } catch (MalformedURLException e) {
                	listener.onMalformedURLException(e, state);
                } catch (IOException e) {
                	listener.onIOException(e, state);
                }
            }
        }.start();
	}
	
    public String request(String filename) throws MalformedURLException, IOException {
    	String url = CURRENT_DOMAIN + "/" + API_FILE_PATH + filename;
    	Log.d(TAG, "url=" + url);
    	return API881903Util.openUrl(url, "GET", new Bundle());
    }
	
	/**
	 * Writes into the caller's Bundle: it adds version, appid and deviceid, replacing any deviceid
	 * already there, and for POST also the device fields; a null Bundle is replaced by an empty
	 * one.
	 */
	public String request(String methodName, String httpMethod, Bundle params) throws FileNotFoundException, MalformedURLException, IOException {
		String url = CURRENT_DOMAIN + "/" + API_NAME + "/" + methodName;
		if (params == null) {
			params = new Bundle();
		}

		params.putString("version", mAppVersoin);
		params.putString("appid", String.valueOf(CriConfig.CRI_APP_ID));
		params.putString("deviceid", mDeviceId);

		// The comparison is case-sensitive, so a lowercase post skips both the device fields and
		// the https switch.
		if (httpMethod.equals("POST")) {
			params.putString("devhw", Build.MANUFACTURER + " " + Build.MODEL);
			params.putString("devsw", Build.VERSION.RELEASE);
			params.putString("devwireless", mNetwork);
			params.putString("devsysname", "Android");
			
			url = url.replace(PRODUCTION_DOMAIN, "https://api.radio.example");
		}
		
		Log.d(TAG, "request; httpMethod=" + httpMethod + ", url=" + url);

		return API881903Util.openUrl(url, httpMethod, params);
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}

	public String getNetwork() {
		return mNetwork;
	}

	public void setNetwork(String mNetwork) {
		this.mNetwork = mNetwork;
	}
}
