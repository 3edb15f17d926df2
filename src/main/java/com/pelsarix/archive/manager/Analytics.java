package com.pelsarix.archive.manager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.pelsarix.archive.ARApplication;
import com.pelsarix.archive.helper.AnalyticsEvent;
import com.pelsarix.myutil.log.Logger;

/**
 * Screen views and events of the newer screens, sent through the app's analytics tracker like
 * ArchiveTrackingManager's.
 */
public class Analytics {

    public static void trackScreen(int screenNameRes) {
        trackScreen(ARApplication.getAppContext().getString(screenNameRes));
    }

    public static void trackScreen(String screen) {
        EasyTracker.getTracker().trackView(screen);
        GAServiceManager.getInstance().dispatch();
        Logger.debug("Analytics screen: %s", screen);
    }

    /**
     * A null label is sent as "".
     */
    public static void trackEvent(String category, String action, String label) {
        EasyTracker.getTracker().trackEvent(category, action == null ? "" : action, label == null ? "" : label, 0L);
        GAServiceManager.getInstance().dispatch();
        Logger.debug("Analytics event: %s %s %s", category, action, label);
    }

    /**
     * A download of a whole date or one section, labelled by programme, date, section number and
     * caption where given.
     */
    public static void logDownload(String level, String sourceKey, String programName, String date, String sectionNo, String caption) {
        StringBuilder label = new StringBuilder(programName == null ? "" : programName);
        for (String part : new String[] {date, sectionNo, caption}) {
            if (part != null) {
                label.append('_').append(part);
            }
        }
        trackEvent(AnalyticsEvent.DOWNLOAD, level + (sourceKey == null ? "" : "_" + sourceKey), label.toString());
    }

    /**
     * An event named by a string resource.
     */
    public static void logEvent(int eventNameRes) {
        trackEvent(ARApplication.getAppContext().getString(eventNameRes), null, null);
    }

    public static void trackChannelPlay(String channelKey) {
        trackEvent("Live", "Play", channelKey);
    }

    /**
     * The programme on a live channel, reported while it plays.
     */
    public static void trackProgram(String channel, String programName) {
        trackEvent("Live", channel, programName);
    }

    public static void trackProgress(String progress) {
        trackEvent("Playback", "Seek", progress);
    }

    public static void trackNextItem() {
        trackEvent("Playback", "Next", null);
    }

    public static void trackNextSection(String title) {
        trackEvent("Playback", "NextSection", title);
    }

    public static void trackPreviousItem(String title) {
        trackEvent("Playback", "Previous", title);
    }
}
