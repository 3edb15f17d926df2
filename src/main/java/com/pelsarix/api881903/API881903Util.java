/*
 * HTTP helpers for one JSON API. openUrl form-encodes a Bundle into the query string or a POST
 * body, sends it with HttpURLConnection and returns the reply as text. parseJson then reads that
 * text and turns an error object into an exception. The response stream and the connection are
 * closed in finally blocks even when reading throws.
 */
package com.pelsarix.api881903;

import android.os.Bundle;

import com.pelsarix.cricommonlibrary.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class API881903Util {

	/**
	 * GET sends the params as the query string, POST as a form body. An error status throws
	 * (FileNotFoundException for 404), as HttpURLConnection does.
	 */
	public static String openUrl(String url, String method, Bundle params) throws IOException {
		String query = encodeUrl(params);
		if ("GET".equals(method) && query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(query.getBytes("UTF-8"));
				os.close();
			}
			InputStream is = conn.getInputStream();
			try {
				return IoUtils.convertStreamToString(is);
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Entries with null values are dropped, and other values go through String.valueOf. URLEncoder
	 * turns a space into '+'. The order follows the Bundle's keySet.
	 */
	private static String encodeUrl(Bundle params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * An answer of the form {"error": {"message", "type", "code"}} becomes an API881903Exception.
	 */
	public static JSONObject parseJson(String response) throws JSONException, API881903Exception {
		JSONObject json = new JSONObject(response);
		JSONObject error = json.optJSONObject("error");
		if (error != null) {
			// Missing fields default to an empty string, and a missing code defaults to 0.
			throw new API881903Exception(error.optString("message"), error.optString("type"), error.optInt("code"));
		}
		return json;
	}
}
