package com.pelsarix.archive.helper;

/**
 * Event categories and levels that the screens report through Analytics.
 */
public class AnalyticsEvent {
    public static final String DOWNLOAD = "Download";
    public static final String FAVORITE = "Favorite";
    public static final String LEVEL_DATE = "Date";
    public static final String LEVEL_SECTION = "Section";
}
