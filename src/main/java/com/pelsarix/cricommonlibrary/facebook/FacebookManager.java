/*
 * Static helpers that hand out Facebook permission lists. The read list is empty and the publish
 * list holds one entry, and each call builds a new list.
 */
package com.pelsarix.cricommonlibrary.facebook;

import java.util.ArrayList;
import java.util.List;

public class FacebookManager {
	protected static final String TAG = "FacebookManager";
	
	public static List<String> getReadPermissions() {
	    List<String> list = new ArrayList<String>();
	    
	    return list;
	}
	
	public static List<String> getPublishPermissions() {
		List<String> list = new ArrayList<String>();
	    list.add("publish_actions");
	    
	    return list;
	}	
	
}
