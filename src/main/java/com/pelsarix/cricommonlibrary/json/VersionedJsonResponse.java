/*
 * Wraps a JSON reply that may carry a version, a modify timestamp and a data object. If any of the
 * four keys is missing or has the wrong type, the whole input becomes the data, the other fields
 * take defaults, and isValidVersionedJson stays false.
 */
package com.pelsarix.cricommonlibrary.json;

import com.pelsarix.cricommonlibrary.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionedJsonResponse{  
	private static final String TAG = "VersionedJsonResponse";
	
	private static final String JSON_KEY_JSON_VERSION = "json_version";
	private static final String JSON_KEY_MODIFY_TS = "modify_ts";
	private static final String JSON_KEY_FORMATTED_MODIFY_TS = "formatted_modify_ts";
	private static final String JSON_KEY_DATA = "data";
	  
	private boolean isValidVersionedJson = false;
	private String jsonVersion;
	private long modifyTs;
	private String formattedModifyTs;
	private JSONObject data;
	    
	public VersionedJsonResponse(JSONObject json) throws JSONException{
		try {
			jsonVersion = json.getString(JSON_KEY_JSON_VERSION);
			modifyTs = json.getLong(JSON_KEY_MODIFY_TS);
			formattedModifyTs = json.getString(JSON_KEY_FORMATTED_MODIFY_TS);
			data = json.getJSONObject(JSON_KEY_DATA);
			// Set last, so it is true only when all four reads succeeded.
			isValidVersionedJson = true;
		} catch(JSONException e) {
			Log.w(TAG, "invalid VersionedJsonResponse");
			//treat it as a general json, and process all its parent nodes at this moment which will be children nodes
			jsonVersion = "0.0.0";
			modifyTs = 0;
			formattedModifyTs = "";
			data = json;
		}
	}
	
	public VersionedJsonResponse(String sJson) throws JSONException {
		// Text that isn't a JSON object throws JSONException here, before the fallback in the
		// other constructor can apply.
		this(new JSONObject(sJson));
	}
	
	public String getJsonVersion() {
		return jsonVersion;
	}
	
	public long getModifyTs() {
		return modifyTs;
	}
	
	public String getFormattedModifyTs() {
		return formattedModifyTs;
	}
	
	public JSONObject getData() {
		return data;
	}
	
	public boolean isValidVersionedJson() {
		return isValidVersionedJson;
	}
	
}
