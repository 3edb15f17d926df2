package com.pelsarix.cricommonlibrary.tracking;

/**
 * Shared category, action and label strings for tracking calls.
 */
public class TrackingConstant {

    public static final String CATEGORY_VIEW = "VIEW"; // view tracking
    public static final String CATEGORY_EXCEPTION = "EXCEPTION"; // exception tracking
    public static final String ACTION_CLICK = "Click"; // common button click
    public static final String LABEL_SEND = "Send"; // common send button click
}
