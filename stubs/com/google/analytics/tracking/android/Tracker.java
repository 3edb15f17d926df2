// Stand-in for Google Analytics v2 (not served): no analytics server exists here, so hits go nowhere.
package com.google.analytics.tracking.android;

public class Tracker {

    public void trackView(String appScreen) {
    }

    public void trackEvent(String category, String action, String label, Long value) {
    }
}
