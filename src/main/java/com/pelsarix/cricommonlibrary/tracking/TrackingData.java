/*
 * Plain record for one tracking hit: a type code, the event fields, and the map sent as request
 * parameters. The five-argument constructor builds the map from category, action, label and
 * optValue as text. The map constructor uses the caller's map as it is and leaves the event fields
 * unset.
 */
package com.pelsarix.cricommonlibrary.tracking;

import java.util.HashMap;
import java.util.Map;

public class TrackingData {
    protected static final String TAG = "ActivityLogData";

    public static final int TYPE_OTHER = 0x01;
    public static final int TYPE_EVENT = 0x02;
    public static final int TYPE_VIEW = 0x03;

    public int type;
    public String category;
    public String action;
    public String label;
    public long optValue;
    public boolean isSlient = false;
    public Map<String, String> dataMap;

    public TrackingData(int type, String category, String action, String label, long optValue) {
        this.type = type;
        this.category = category;
        this.action = action;
        this.label = label;
        this.optValue = optValue;

        dataMap = new HashMap<String, String>();
        dataMap.put("category", category);
        dataMap.put("action", action);
        dataMap.put("label", label);
        dataMap.put("optValue", optValue + "");
    }

    public TrackingData(Map<String, String> trackingMap) {
        this.type = TYPE_OTHER;
        this.dataMap = trackingMap;
    }

}
