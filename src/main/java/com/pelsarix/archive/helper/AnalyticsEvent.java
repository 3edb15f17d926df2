package com.pelsarix.archive.helper;

/**
 * Event categories and levels that the screens report through Analytics.
 */
public class AnalyticsEvent {
    public static final String DOWNLOAD = "Download";
    public static final String FAVORITE = "Favorite";
    public static final String LEVEL_DATE = "Date";
    public static final String LEVEL_SECTION = "Section";
    /**
     * Where a playList came from (its action and source), for the car screen's sections.
     */
    public static final String SOURCE_ACTION = "Play";
    public static final String SOURCE_CATEGORY = "Category";
    public static final String DOWNLOAD_PLAY = "DownloadPlay";
    /**
     * Car mode's category and its actions: the menu sheet opened, collapsed, its back button, its
     * lists and channels, leaving car mode.
     */
    public static final String CAR_MODE = "CarMode";
    public static final String CAR_MODE_MENU = "Menu";
    public static final String CAR_MODE_CLOSE = "Close";
    public static final String CAR_MODE_BACK = "Back";
    public static final String CAR_MODE_BOOKMARK = "Bookmark";
    public static final String CAR_MODE_PLAYLIST = "Playlist";
    public static final String CAR_MODE_CHANNEL_1 = "Channel1";
    public static final String CAR_MODE_CHANNEL_2 = "Channel2";
    public static final String CAR_MODE_CHANNEL_3 = "Channel3";
    public static final String CAR_MODE_EXIT = "Exit";
    /**
     * The settings screen's category and its actions.
     */
    public static final String SETTINGS = "Settings";
    public static final String SETTINGS_ALARM = "Alarm";
    public static final String SETTINGS_SLEEP_TIMER = "SleepTimer";
    public static final String SETTINGS_SLEEP_TIMER_SETTING = "SleepTimerSetting";
    public static final String SETTINGS_STREAMING = "Streaming";
    public static final String SETTINGS_AUTO_LOGIN = "AutoLogin";
    public static final String SETTINGS_LOGIN_BUTTON = "LoginButton";
}
