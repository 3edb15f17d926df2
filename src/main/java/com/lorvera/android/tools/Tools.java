/*
 * Fetches a URL over HttpURLConnection after checking connectivity with NetworkManager. It returns
 * the response stream only for HTTP 200, and null for no network, other status codes or
 * exceptions.
 */
package com.lorvera.android.tools;

import android.app.Activity;

import com.lorvera.android.logcontroller.LogController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class Tools {
	private NetworkManager networkManager;
	private Random random = new Random();
	
	public InputStream getUrlToInputStream(Activity activity, String url){
		InputStream is = null;
		networkManager = new NetworkManager();
		boolean hasNetwork = networkManager.checkNetwork(activity);
		LogController.debug("[Tools] getUrlToInputStream( activity = ["+activity+"], url = ["+url+"] )");
		
		if(!hasNetwork){
			LogController.debug("[Tools] getUrlToInputStream(): hasNetwork = ["+hasNetwork+"]");
			is = null;
		}else{
			HttpURLConnection ucon = null;
			try{
				// The URL must already contain a query string, because the random value is joined
				// with "&".
				String u = url + "&random="+Math.abs(random.nextInt());
				LogController.debug("[Tools] getUrlToInputStream(): connect to url = ["+u+"] ...");
				URL myURL = new URL(u);
				ucon = (HttpURLConnection) myURL.openConnection();
				// Connecting and reading each wait up to 30 seconds.
				ucon.setConnectTimeout(30000);
				ucon.setReadTimeout(30000);
				ucon.connect();
				int responseCode = ucon.getResponseCode();
				LogController.debug("[Tools] getUrlToInputStream(): connect to url = ["+u+"] ... responseCode = ["+responseCode+"]");
				// On success the connection stays open and the caller owns the returned stream, so
				// the caller must close it.
				if(responseCode == HttpURLConnection.HTTP_OK){
					is = ucon.getInputStream();
				}else{
					ucon.disconnect();
				}
			}catch(Exception e){
				LogController.error("[LorveraInAppBanner] getUrlToInputStream()", e);
				if(ucon != null){
					ucon.disconnect();
				}
			}
		}
		return is;
	}
}
