/*
 * Holds a server reply's status, numeric result code and result text, parsed from JSON text or
 * from a JSONObject. Parsing does not throw: JSON errors and other exceptions become an ERROR
 * entry whose result holds the exception text. The constructor passes both strings through
 * StringUtils.avoidNull before isSuccess compares status.
 */
package com.pelsarix.cricommonlibrary.net;

import com.pelsarix.cricommonlibrary.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseEntry {
	public static final String STATUS_SUCCESS = "SUCCESS";
	public static final String STATUS_ERROR = "ERROR";

	public static final int RESULT_CODE_SUCCESS = 0;
	public static final int RESULT_CODE_EMPTY = -101;
	public static final int RESULT_CODE_JSON_EXCEPTION = -101;
	public static final int RESULT_CODE_EXCEPTION = -102;
	public static final int RESULT_CODE_UNKNOWN_ERROR = -100;

	public String status = "";
	public int resultCode = RESULT_CODE_EMPTY;
	public String result = "EMPTY";

	public ResponseEntry(String status, int resultCode, String result) {
		this.status = StringUtils.avoidNull(status);
		this.resultCode = resultCode;
		this.result = StringUtils.avoidNull(result);
	}

	/**
	 * Success is judged by the status string alone; resultCode is not consulted.
	 */
	public boolean isSuccess() {
		return status.equals(STATUS_SUCCESS);
	}

	public static ResponseEntry getResponseEntryFromContent(String content) {
		String status = STATUS_ERROR;
		int resultCode = RESULT_CODE_EMPTY;
		String result = "";
		
		try {
			// Text that is not a JSON object is caught below and gives an ERROR entry with
			// RESULT_CODE_JSON_EXCEPTION.
			return getResponseEntryFromJson(new JSONObject(content));
		} catch (JSONException e) {
			resultCode = RESULT_CODE_JSON_EXCEPTION;
			result = "JSONException; " + e.toString();
			e.printStackTrace();
		} catch (Exception e) {
			resultCode = RESULT_CODE_EXCEPTION;
			result = "Exception; " + e.toString();
			e.printStackTrace();
		}

		return new ResponseEntry(status, resultCode, result);
	}

	public static ResponseEntry getResponseEntryFromJson(JSONObject json){
		String status = STATUS_ERROR;
		int resultCode = RESULT_CODE_EMPTY;
		String result = "";

		try {
			// The status may sit in a nested "result" object or at the top level
			JSONObject subJson = json.optJSONObject("result");
			if (subJson == null) {
				subJson = json;
			}
			// getString throws when "status" is absent, which yields the JSON-exception entry.
			status = StringUtils.avoidNull(subJson.getString("status"));
			if (status.equals(STATUS_SUCCESS)) {
				resultCode = RESULT_CODE_SUCCESS;
			} else {
				// A non-success reply must carry error_code: its text goes to result and its int
				// value to resultCode, e.g. "error_code": 42 gives "42" and 42, while a
				// non-numeric code makes getInt throw.
				result = subJson.getString("error_code");
				resultCode = subJson.getInt("error_code");
			}
		} catch (JSONException e) {
			status = STATUS_ERROR;
			resultCode = RESULT_CODE_JSON_EXCEPTION;
			result = "JSONException; " + e.toString();
			e.printStackTrace();
		} catch (Exception e) {
			status = STATUS_ERROR;
			resultCode = RESULT_CODE_EXCEPTION;
			result = "Exception; " + e.toString();
			e.printStackTrace();
		}

		return new ResponseEntry(status, resultCode, result);
	}
	
	
}
