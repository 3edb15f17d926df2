package com.lorvera.android.bean;

import com.lorvera.android.logcontroller.LogController;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the ad server's answer, a JSON object, into a LorveraBean.
 */
public class LorveraBeanParse {

	/**
	 * Returns null for a null stream or an answer that cannot be read. The stream is closed.
	 */
	public LorveraBean parse(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			LorveraBean lorveraBean = new LorveraBean();
			lorveraBean.id = string(json, "id");
			lorveraBean.html = string(json, "html");
			lorveraBean.img = string(json, "img");
			lorveraBean.url = string(json, "url");
			lorveraBean.content = string(json, "content");
			lorveraBean.cancel = string(json, "cancel");
			lorveraBean.confirm = string(json, "confirm");
			return lorveraBean;
		} catch (Exception e) {
			LogController.error("[LorveraBeanParse] parse()", e);
			return null;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				LogController.error("[LorveraBeanParse] parse()", e);
			}
		}
	}

	private static String string(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}
}
