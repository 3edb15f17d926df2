/*
 * Wraps a base URL and its query parameters and opens HTTP responses as input streams: GET and
 * form-encoded POST through HttpURLConnection, multipart file upload through the Apache client.
 * Each request first builds the full URL with getFullUrl, which appends the params through
 * UrlBuilder, and adds the library's User-Agent header through NetworkUtils. Failures are logged
 * and reported as a null stream rather than thrown, and the caller must close any stream returned.
 * The timeout setters affect only the GET and POST paths, where zero, the default, means no time
 * limit.
 */
package com.pelsarix.cricommonlibrary.net;

import com.pelsarix.cricommonlibrary.config.CriConfig;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.CollectionUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class CriHttpClient {

	private static final String TAG = "CriHttpClient";

	private String sUrl;
	private int connectTimeoutMillis = 0;
	private int readTimeoutMillis = 0;
	private List<NameValuePair> params;

	public CriHttpClient(String sUrl, List<NameValuePair> params) {
		super();
		this.sUrl = sUrl;
		this.params = params;
	}
	
	public CriHttpClient(String sUrl, Map<String, String> params) {
		super();
		this.sUrl = sUrl;
		this.params = CollectionUtils.conevrtHashMapToNameValuePairList(params);
	}

	public CriHttpClient(String sUrl) {
		this(sUrl, new ArrayList<NameValuePair>());
	}

	public InputStream getInputStreamByGet() {
		InputStream is = null;
		URL url = getFullUrl();

		if (CriConfig.NET_ENABLE_DEBUG) {
			Log.d(TAG, "getInputStreamByGet; url=" + url);
		}

		try {
			// If getFullUrl returned null, this line throws a NullPointerException, which the
			// catch turns into a logged warning and a null result.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setReadTimeout(this.readTimeoutMillis);
			conn.setConnectTimeout(this.connectTimeoutMillis);
			// The header must be added before getInputStream sends the request, since request
			// properties cannot be set on a connection already made.
			NetworkUtils.addCriHttpHeader(conn);
			is = conn.getInputStream();
		} catch (Exception e) {
			Log.w(TAG, "getInputStreamByGet Exception; url=" + url + "; "
					+ e.toString());
		}

		return is;
	}

	public InputStream getInputStreamByPost(Map<String, String> data) {
		InputStream is = null;
		URL url = getFullUrl();

		if (CriConfig.NET_ENABLE_DEBUG) {
			Log.d(TAG, "getInputStreamByPost; url=" + url);
		}

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(this.readTimeoutMillis);
			conn.setConnectTimeout(this.connectTimeoutMillis);
			// setDoOutput must be true before getOutputStream will accept a request body.
			conn.setDoOutput(true);

			NetworkUtils.addCriHttpHeader(conn);
			conn.connect();

			if (data != null) {
				String content = "";
				// Builds key=value pairs joined by '&', e.g. {a: "x y", b: "1"} gives a=x+y&b=1 in
				// map order. Only values are URL-encoded, and a null value makes encode throw,
				// which ends the request with a null result.
				for (Map.Entry<String, String> mapEntry : data.entrySet()) {
					if (content.length() > 0) {
						content += "&";
					}
					content += mapEntry.getKey() + "="
							+ URLEncoder.encode(mapEntry.getValue(), "utf-8");
				}
				DataOutputStream out = new DataOutputStream(
						conn.getOutputStream());
				// writeBytes emits one byte per char, which matches the ASCII text that URL
				// encoding produces.
				out.writeBytes(content);
				out.flush();
				out.close();
			}

			is = conn.getInputStream();
		} catch (Exception e) {
			Log.w(TAG, "getInputStreamByPost Exception; url=" + url + "; "
					+ e.toString());
			// The connection is dropped only on failure; on success it stays open behind the
			// returned stream.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return is;
	}

	public InputStream getInputstreamWithFileUpload(Map<String, String> data,
			String fileParamName, File file) {
		InputStream is = null;
		URL url = getFullUrl();

		if (CriConfig.NET_ENABLE_DEBUG) {
			Log.d(TAG, "getInputstreamWithFileUpload; url=" + url);
		}

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(url.toString());
			NetworkUtils.addCriHttpHeader(postRequest);

			// A null value is skipped rather than sent; with a null file only the text parts go
			// out, and fileParamName is used as the file part's name.
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			if (data != null && data.size() > 0) {
				for (String key : data.keySet()) {
					String value = data.get(key);
					if (value != null) {
						reqEntity.addPart(key, new StringBody(value,
								Charset.forName("UTF-8")));
					}
				}
			}
			if (file != null) {
				reqEntity.addPart(fileParamName, new FileBody(file));
			}
			postRequest.setEntity(reqEntity);
			// The per-call client is not shut down here, unlike in NetworkUtils.sendServer, so the
			// returned content stream can still be read.
			HttpResponse response = httpClient.execute(postRequest);
			is = response.getEntity().getContent();
		} catch (Exception e) {
			Log.w(TAG,
					"getInputstreamWithFileUpload Exception: " + e.toString());
		}

		return is;
	}
	
	public String getFullUrlString(){
		return UrlBuilder.buildUrlString(sUrl, params);
	}

	/**
	 * Returns null when the built string is not a valid URL, e.g. when sUrl has no scheme; each
	 * request method relies on its catch block to absorb the resulting NullPointerException.
	 */
	public URL getFullUrl() {
		String sFullUrl = getFullUrlString();
		URL url = null;
		try {
			url = new URL(sFullUrl);
		} catch (MalformedURLException e) {
			Log.w(TAG, "getFullUrl MalformedURLException; sFullUrl=" + sFullUrl
					+ "; " + e.toString());
		}

		return url;
	}

	public String getsUrl() {
		return sUrl;
	}

	public void setsUrl(String sUrl) {
		this.sUrl = sUrl;
	}

	public int getConnectTimeoutMillis() {
		return connectTimeoutMillis;
	}

	public void setConnectTimeoutMillis(int connectTimeoutMillis) {
		this.connectTimeoutMillis = connectTimeoutMillis;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	public int getReadTimeoutMillis() {
		return readTimeoutMillis;
	}

	public void setReadTimeoutMillis(int readTimeoutMillis) {
		this.readTimeoutMillis = readTimeoutMillis;
	}

}
