package com.pelsarix.cricommonlibrary.net;

import android.net.Uri;

import com.pelsarix.cricommonlibrary.log.Log;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class UrlBuilder {

	private static final String TAG = "UrlBuilder";
	
	public static String buildUrlString(final String sUrl, List<NameValuePair> params){
		String resultUrl = sUrl;
		try {
			Uri.Builder builder = Uri.parse(sUrl).buildUpon();
			
			if (params!=null){
				for (NameValuePair nvp: params){
					builder.appendQueryParameter(nvp.getName(), nvp.getValue());
				}
			}

			resultUrl = builder.build().toString();
		} catch (Exception e){
			Log.w(TAG, "buildUrlString Exception; " + e.toString());
		}
		
		return resultUrl;
	}
	
	/**
	 * Same as the List version. Parameter order follows the map's iteration order.
	 */
	public static String buildUrlString(final String sUrl, Map<String, String> params){
		String resultUrl = sUrl;
		try {
			Uri.Builder builder = Uri.parse(sUrl).buildUpon();
			
			if (params!=null){
				for (String key: params.keySet()){
					builder.appendQueryParameter(key, params.get(key));
				}
			}

			resultUrl = builder.build().toString();
		} catch (Exception e){
			Log.w(TAG, "buildUrlString Exception; " + e.toString());
		}
		
		return resultUrl;
	}
}
