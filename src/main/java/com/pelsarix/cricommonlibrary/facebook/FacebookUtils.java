package com.pelsarix.cricommonlibrary.facebook;

import java.util.ArrayList;
import java.util.List;

public class FacebookUtils {
	
	/**
	 * Get the Read Permissions of Facebook
	 */
	public static List<String> getReadPermissions() {
	    // A fresh list is built per call, so callers can modify it without affecting later
	    // results.
	    List<String> list = new ArrayList<String>();
	    //Add permissions here
	    
	    return list;
	}
	
	/**
	 * Get the Publish Permissions of Facebook
	 */
	public static List<String> getPublishPermissions() {
		List<String> list = new ArrayList<String>();
	    list.add("publish_actions");
	    
	    return list;
	}	
	
}
