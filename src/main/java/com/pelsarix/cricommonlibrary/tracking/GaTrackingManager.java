/*
 * Wraps the Google Analytics tracker in static calls that put the app name and tracking version in
 * front of view and event names and log failures instead of throwing. init sets up
 * CustomiseEasyTracker when CriConfig.GA_TRACKER_ID is set and otherwise turns off
 * CriConfig.GA_ENABLED, which each track call checks first. Names use
 * TrackingManager.APP_VERSION_FOR_TRACKING, so TrackingManager.init should run first. In debug
 * builds each hit is sent at once through GAServiceManager.
 */
package com.pelsarix.cricommonlibrary.tracking;

import android.app.Activity;
import android.content.Context;

import com.pelsarix.cricommonlibrary.config.CriConfig;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.net.ResponseEntry;
import com.pelsarix.cricommonlibrary.tracking.ga.CustomiseEasyTracker;
import com.pelsarix.cricommonlibrary.util.AppUtils;
import com.pelsarix.cricommonlibrary.util.StringUtils;
import com.pelsarix.cricommonlibrary.util.SystemUtils;
import com.google.analytics.tracking.android.GAServiceManager;

public class GaTrackingManager extends BaseTracking {
    protected static final String TAG = "GaTrackingManager";

    /**
     * Passed to ActivityLogManager.trackInstall, where it judges from the parsed response and page
     * id whether the install report succeeded.
     */
    public interface TrackingListener {
        boolean checkResponseEntry(ResponseEntry entry, String pageId);
    }

    public static void init() {
        if (CriConfig.GA_TRACKER_ID.isEmpty() == false) {
            CustomiseEasyTracker.init(CriConfig.GA_TRACKER_ID);
            CustomiseEasyTracker.getInstance().setContext(AppUtils.getApplicationContext());
        } else {
            Log.d(TAG, "GA_TRACKER_ID is not set; GA will be disabled");
            CriConfig.GA_ENABLED = false;
        }
    }

    public static void startActivityTracking(Context cxt) {
        try {
            // The context must be an Activity; any other context throws ClassCastException, which
            // is caught and logged.
            CustomiseEasyTracker.getInstance().activityStart((Activity) cxt);
            CustomiseEasyTracker.getInstance().setContext(cxt);
        } catch (Exception e) {
            SystemUtils.handleException(TAG, "startActivityTracking error", e);
        }
    }

    public static void stopActivityTracking(Context cxt) {
        try {
            CustomiseEasyTracker.getInstance().activityStop((Activity) cxt);
        } catch (Exception e) {
            SystemUtils.handleException(TAG, "stopActivityTracking error", e);
        }
    }

    public static void trackView(String viewId) {
        if (CriConfig.GA_ENABLED) {
            // String.valueOf turns a null app name into the text null. For example, name App,
            // version 0123 and view Home give App0123_Home.
            final String trackName = new StringBuilder(String.valueOf(CriConfig.GA_APP_NAME)).append(TrackingManager.APP_VERSION_FOR_TRACKING).append("_")
                    .append(viewId).toString();

            try {
                Log.d(TAG, "trackView; viewId=" + trackName); //$NON-NLS-1$
                CustomiseEasyTracker.getTracker().trackView(trackName);
                dispatchIfDebug();
            } catch (NullPointerException e) {
                SystemUtils.handleException(TAG, "trackView NullPointerException", e);
            } catch (Exception e) {
                SystemUtils.handleException(TAG, "trackView Exception", e);
            }
        }
    }

    public static void trackEvent(String category, String action, String label, long optValue) {
        if (CriConfig.GA_ENABLED) {
            try {
                _trackEventThrowsException(category, action, label, optValue);
            } catch (NullPointerException e) {
                SystemUtils.handleException(TAG, "trackEvent NullPointerException", e);
            } catch (Exception e) {
                SystemUtils.handleException(TAG, "trackEvent Exception", e);
            }
        }
    }

    public static void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, 1);
    }

    public static void trackEventSlient(String category, String action, String label, long optValue) {
        if (CriConfig.GA_ENABLED) {
            try {
                _trackEventThrowsException(category, action, label, optValue);
            } catch (NullPointerException e) {
                // The silent variant logs to the plain Android logger and skips
                // SystemUtils.handleException.
                android.util.Log.w(TAG, "trackEventSlient NullPointerException", e);
            } catch (Exception e) {
                android.util.Log.w(TAG, "trackEventSlient Exception", e);
            }
        }
    }

    public static void trackEventSlient(String category, String action, String label) {
        trackEventSlient(category, action, label, 1);
    }

    /**
     * 立即傳送tracking
     */
    public static void dispatch() {
        GAServiceManager.getInstance().dispatch();
    }

    private static void _trackEventThrowsException(String category, String action, String label, long optValue) throws Exception {
        if (CriConfig.GA_ENABLED) {
            // Only the category gets this prefix; action and label go out unchanged except that
            // null becomes empty. For example, prefix App0123_ and category Menu give
            // App0123_Menu, while an empty category stays empty.
            final String prefix = new StringBuilder(String.valueOf(CriConfig.GA_APP_NAME)).append(TrackingManager.APP_VERSION_FOR_TRACKING).append("_").toString();

            Log.d(TAG, "trackEvent; category: " + category + ", action: " + action + ", label: " + label + ", optValue: " + optValue);

            if (StringUtils.isNullOrEmpty(category)) {
                category = "";
            } else {
                category = new StringBuilder(prefix).append(category).toString();
            }

            if (StringUtils.isNullOrEmpty(action)) {
                action = "";
            }

            if (StringUtils.isNullOrEmpty(label)) {
                label = "";
            }

            CustomiseEasyTracker.getTracker().trackEvent(category, action, label, optValue);
            dispatchIfDebug();
        }
    }

    private static void dispatchIfDebug() {
        if (CriConfig.DEBUG) {
            dispatch();
        }
    }
}
