/*
 * Static helpers for network access: GET, POST and upload calls that each build a throwaway
 * CriHttpClient, the User-Agent header that CriHttpClient adds on every request path, a GET whose
 * JSON reply becomes a ResponseEntry, a blocking form POST, an email chooser, and a connectivity
 * check. The stream helpers return null on failure, while sendServer throws instead. The
 * connectivity check reads the application context from AppUtils and reports false while that
 * context is null.
 */
package com.pelsarix.cricommonlibrary.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.pelsarix.cricommonlibrary.config.CriConfig;
import com.pelsarix.cricommonlibrary.json.JsonUtils;
import com.pelsarix.cricommonlibrary.util.AppUtils;
import com.pelsarix.cricommonlibrary.util.IoUtils;
import com.pelsarix.cricommonlibrary.util.SystemUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetworkUtils {
	private static final String TAG = "NetworkUtilities";
	
	public static String HEADER_USER_AGENT = "User-Agent";
	/**
	 * Default connect timeout for getContentByGet; the read timeout there stays zero, and since
	 * this field is public and mutable a change affects every later call.
	 */
	public static int TIME_OUT_MS = 5000;
	
	public static InputStream getInputStreamByGet(final String sUrl, List<NameValuePair> params){
		CriHttpClient chc = new CriHttpClient(sUrl, params);
		return chc.getInputStreamByGet();
	}
	
	public static InputStream getInputStreamByPost(final String sUrl, List<NameValuePair> params, Map<String, String> data){
		CriHttpClient chc = new CriHttpClient(sUrl, params);
		return chc.getInputStreamByPost(data);
	}
	
	public static String getContentByGet(final String sUrl, List<NameValuePair> params){
		return getContentByGet(sUrl, params, TIME_OUT_MS);
	}
	
	public static String getContentByGet(final String sUrl, List<NameValuePair> params, int connectTimeoutMillis){
		CriHttpClient chc = new CriHttpClient(sUrl, params);
		chc.setConnectTimeoutMillis(connectTimeoutMillis);
		
		InputStream is = chc.getInputStreamByGet();
		// A failed GET passes a null stream on to convertStreamToString.
		return IoUtils.convertStreamToString(is);
	}
	
	public static InputStream getInputstreamWithFileUpload(final String sUrl, List<NameValuePair> params, Map<String, String> data, String fileParamName, File file){
		CriHttpClient chc = new CriHttpClient(sUrl, params);
		return chc.getInputstreamWithFileUpload(data, fileParamName, file);
	}
	
	public static void addCriHttpHeader(URLConnection conn){
		conn.setRequestProperty(HEADER_USER_AGENT, getUserAgent());
	}
	
	public static void addCriHttpHeader(HttpRequestBase conn){
		conn.setHeader(HEADER_USER_AGENT, getUserAgent());
	}
	
	public static ResponseEntry getResponseEntryFromUrl(String sUrl, List<NameValuePair> params){
		// If getJsonFromString yields null, getResponseEntryFromJson hits a NullPointerException
		// and returns an ERROR entry with RESULT_CODE_EXCEPTION.
		String content = getContentByGet(sUrl, params);

		JSONObject json = JsonUtils.getJsonFromString(content);
		return ResponseEntry.getResponseEntryFromJson(json);
	}
	
	public static void sendEmail(Context context, String emailAddress, String subject, String text ){
		sendEmail(context, emailAddress, subject, text, null);
	}
	
	public static void sendEmail(Context context, String emailAddress, String subject, String text, Uri uriAttachment){
		//---create intent---
		Intent it = new Intent(Intent.ACTION_SEND);
		// This email type stays unless the attachment checks below replace it.
		it.setType("vnd.android.cursor.dir/email");
		it.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
		it.putExtra(Intent.EXTRA_TEXT, text);
		it.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (uriAttachment!=null){
			it.putExtra(Intent.EXTRA_STREAM, uriAttachment);

			// Pick the MIME type from the attachment's file extension
			String sUriPath = uriAttachment.getPath().toLowerCase(Locale.ENGLISH);
			// Matched by suffix on the lowercased path, e.g. a path ending in "a.PNG" becomes
			// "a.png" and is sent as image/jpeg; any other attachment keeps the email type.
			if (sUriPath.endsWith("jpg") || sUriPath.endsWith("jpeg") || sUriPath.endsWith("png")){
				it.setType("image/jpeg");
			} else if (sUriPath.endsWith("mp3")){
				it.setType("audio/mp3");
			} 
		}


		context.startActivity(Intent.createChooser(it, "Choose Email Client"));
	}
	
	/**
	 * Reads the whole reply body into a string before the finally block shuts the client down, so
	 * the connection is released on both success and error; failures propagate as exceptions.
	 */
	public static String sendServer(String url, List<NameValuePair> array) throws Exception {
		String returnMsg = "";
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.setEntity(new UrlEncodedFormEntity(array, "UTF-8"));
			
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			returnMsg = EntityUtils.toString(httpResponse.getEntity());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		Log.d(TAG, "sendServer; returnMsg="+returnMsg);
		return returnMsg;
	}
	
	public static String getUserAgent(){
		// Produces "<app id>/<version> (Google <model>; Android <release>)" from the configured
		// app id, the app version and the device build fields.
		String userAgent = CriConfig.CRI_APP_ID + "/" + AppUtils.getAppVersion() + 
				" (Google " + Build.MODEL + 
				"; Android " + Build.VERSION.RELEASE + 
				")";
		return userAgent;
	}
	
	public static boolean isConncted(){
		Context context = AppUtils.getApplicationContext();
		boolean bRet = false;
		if (context==null){
			SystemUtils.handleException(TAG, "hasNetwork; getApplicationContext is null");
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isConnected()) {
				// Returns true only for an active, connected network that is not roaming.
				bRet = !activeNetInfo.isRoaming();
			}
		}
		return bRet;
	}
}
