/*
 * Copies each map entry into an Apache HTTP BasicNameValuePair, in the map's iteration order; a
 * null map gives an empty list, not null.
 */
package com.pelsarix.cricommonlibrary.util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

	public static List<NameValuePair> conevrtHashMapToNameValuePairList(Map<String, String> map) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return list;
	}
}
