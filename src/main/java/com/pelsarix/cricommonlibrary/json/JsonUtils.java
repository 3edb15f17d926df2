/*
 * Parses text into org.json objects or arrays. When the text can't be parsed, it logs the failure
 * and returns null instead of throwing.
 */
package com.pelsarix.cricommonlibrary.json;

import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
	 public static final String KEY_JSON_VERSION = "json_version";
     public static final String KEY_JSON_VERSIONS = "json_versions";
     public static final String KEY_DATA = "data";	
  	 private static final String TAG = "JsonUtil";
  	 
    /**
     * Get JsonObject from a String
     * 
     * @param sJson
     * @return
     */
    public static JSONObject getJsonFromString(String sJson) {
        JSONObject jsonObj = null;
        
        try {
            // Null or empty input is only logged. Parsing still runs, and its failure is what
            // yields null.
            if(StringUtils.isNullOrEmpty(sJson)) {
            	Log.w(TAG, "getJsonFromString content isNullOrEmpty");
            }
            
            jsonObj = new JSONObject(sJson);
        } catch (Exception e) {
            Log.w(TAG, "getJsonFromUrl Exception; sJson="+ sJson + "; " + e.toString());
        }
        // Null means the text was not a JSON object, so callers must check the result.
        return jsonObj;
    }
    
    public static JSONArray getJsonArrayFromString(String sJson) {
    	JSONArray jsonArray = null;
        
        try {
            if(StringUtils.isNullOrEmpty(sJson)) {
            	Log.w(TAG, "getJsonFromString content isNullOrEmpty");
            }
            
            // Same pattern as getJsonFromString, but the text must be a JSON array.
            jsonArray = new JSONArray(sJson);
        } catch (Exception e) {
            Log.w(TAG, "getJsonFromUrl Exception; content=" + sJson + "; " + e.toString());
        }
        return jsonArray;    	
    }    
    
}
