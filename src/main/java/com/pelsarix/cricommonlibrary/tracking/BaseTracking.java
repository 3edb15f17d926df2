/*
 * Common parent of the tracking managers, holding only a log tag.
 */
package com.pelsarix.cricommonlibrary.tracking;

public class BaseTracking {

    protected static final String TAG = "BaseTracking";

}
