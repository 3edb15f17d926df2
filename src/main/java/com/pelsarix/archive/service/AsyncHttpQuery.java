/*
 * Requests one URL in the background with redirects disabled and reports the response code to a
 * listener on the main thread. A 302 response stores its Location header and all response headers,
 * which the listener can read through getRedirectLink and getHeaderMap. Any other code keeps the
 * requested URL as the redirect link.
 */
package com.pelsarix.archive.service;

import android.os.AsyncTask;

import com.pelsarix.cricommonlibrary.log.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class AsyncHttpQuery extends AsyncTask<String, Integer, Integer>
{
	protected IAsyncHttpQueryListener mListener;
	protected String mRedirectLink;
	protected Map<String, List<String>> mHeaderMap;
	
	
	public AsyncHttpQuery(IAsyncHttpQueryListener asynclistener)
	{
		super();
		mListener = asynclistener;
	}
	
	public String getRedirectLink()
	{
		return mRedirectLink;
	}
	
	public Map<String, List<String>> getHeaderMap()
	{
		return mHeaderMap;
	}

	/**
	 * Only the first argument is used, and the connection is disconnected in finally on every
	 * path.
	 */
	@Override
	protected Integer doInBackground(String... mediaSourceUrl_String) 
	{
		Integer responseCode_Integer = null;
		HttpURLConnection conn = null;
		try
		{
			Log.d("AsyncHttpQuery", "Media Source Url: " + mediaSourceUrl_String[0]);
			URL url = new URL(mediaSourceUrl_String[0]);
			mRedirectLink = mediaSourceUrl_String[0];
			// Redirects are turned off for this connection only, so a 302 can be seen.
			conn = (HttpURLConnection) url.openConnection();
			conn.setInstanceFollowRedirects(false);
			responseCode_Integer = conn.getResponseCode();
			if (responseCode_Integer == HttpURLConnection.HTTP_MOVED_TEMP) 
			{
				mRedirectLink = conn.getHeaderField("Location");
				mHeaderMap = conn.getHeaderFields();
			} 
			else 
			{
				// Codes other than 302, including 301 and 307, leave the requested URL as the link
				// and mHeaderMap unset.
				mRedirectLink = url.toString();
			}
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
			Log.e("AsyncHttpQuery", "URL: " + mediaSourceUrl_String[0]);
			return null;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		
		return responseCode_Integer;
	}

	 @Override
	 protected void onPostExecute(Integer responseCode) 
	 {
	   
	     // responseCode is null after a malformed URL or I/O error, so listeners must handle null.
	     if (mListener != null)
	     {
	         mListener.onQueryFinished(responseCode, this);
	     }
	 }
}
