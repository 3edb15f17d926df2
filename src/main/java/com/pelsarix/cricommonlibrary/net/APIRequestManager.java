/*
 * Uploads a file with form fields to a form URL stored by init and turns the server's reply text
 * into a ResponseEntry; init must run first because uploadFile reads that stored URL.
 */
package com.pelsarix.cricommonlibrary.net;

import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class APIRequestManager {
	protected static final String TAG = "APIRequestManager";
	
	private static String apiFormUrl;
	
	public static void init(String val){
		apiFormUrl = val;
	}
	
	public static ResponseEntry uploadFile(Map<String, String> data, String fileParamName, File file) throws IOException{
		ResponseEntry responseEntry = null;
		InputStream is = NetworkUtils.getInputstreamWithFileUpload(apiFormUrl, null, data, fileParamName, file);
		// When the upload gives no stream this returns null; a read failure is logged and also
		// leaves null, and close still runs.
		if (is!=null){
			try {
				String content = IoUtils.convertStreamToString(is);
				responseEntry = ResponseEntry.getResponseEntryFromContent(content);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "uploadFile error: " + e);
			} finally {
				if (is!=null){
					is.close();
				}
			}
		}
		return responseEntry;
	}
	
}
