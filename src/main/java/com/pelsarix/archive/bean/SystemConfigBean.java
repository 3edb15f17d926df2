/*
 * Snapshot of system configuration values read from the private SharedPreferences file named by
 * SYSTEM_CONFIG_PREF. The constructor reads each value once and falls back to defaults for missing
 * keys, so later preference changes appear only in a newly built instance. The setters change the
 * in-memory copy and write nothing back to preferences.
 */
package com.pelsarix.archive.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemConfigBean {


    public static final String SYSTEM_CONFIG_PREF = "systemconfigpref";
    /**
     * Preference keys; they are static but not final, so reassigning one changes which key later
     * constructors read.
     */
    public static String SYSTEM_CONFIG_INTERVAL_3_MIN = "max_demo";
    public static String SYSTEM_CONFIG_INTERVAL_FREE = "max_free_demo";
    public static String SYSTEM_CONFIG_MAX_FAVORITE = "max_favorite_item";
    public static String SYSTEM_CONFIG_MAX_NEW_CLIP = "max_new";
    public static String SYSTEM_CONFIG_MAX_PLAYLIST = "max_playlist_item";
    public static String SYSTEM_CONFIG_AUDIO_URL = "adaudio";
    public static String SYSTEM_CONFIG_EXCLUDE_ID = "filter_items";
    public static String SYSTEM_CONFIG_AUDIO_FILE = "adaudio_file";
    private int interval3Min;
    private int intervalFree;
    private int maxSizeFavorite;
    private int maxSizeNewClips;
    private int maxSizePlaylist;
    private String adAudioURL;
    private String adAudioFile;
    /**
     * Stays null when the preference is absent, so callers must check for null before iterating.
     */
    private String[] newListExcludeID;


    public SystemConfigBean(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYSTEM_CONFIG_PREF, Context.MODE_PRIVATE);
        // Defaults when a key is missing: 1, 3, 50, 20 and 50 in this order, and null for the two
        // strings.
        this.interval3Min = sp.getInt(SYSTEM_CONFIG_INTERVAL_3_MIN, 1);
        this.intervalFree = sp.getInt(SYSTEM_CONFIG_INTERVAL_FREE, 3);
        this.maxSizeFavorite = sp.getInt(SYSTEM_CONFIG_MAX_FAVORITE, 50);
        this.maxSizeNewClips = sp.getInt(SYSTEM_CONFIG_MAX_NEW_CLIP, 20);
        this.maxSizePlaylist = sp.getInt(SYSTEM_CONFIG_MAX_PLAYLIST, 50);
        this.adAudioURL = sp.getString(SYSTEM_CONFIG_AUDIO_URL, null);
        this.adAudioFile = sp.getString(SYSTEM_CONFIG_AUDIO_FILE, null);
        // Comma-separated ids, split without trimming: "12,34" gives {"12","34"}, "12, 34" keeps
        // the space in " 34", and trailing empty entries are dropped, so "12,34," also gives
        // {"12","34"}.
        String filterIds = sp.getString(SYSTEM_CONFIG_EXCLUDE_ID, null);
        if (filterIds != null)
            this.setNewListExcludeID(filterIds.split(","));

    }

    public int getInterval3Min() {
        return interval3Min;
    }

    public void setInterval3Min(int interval3Min) {
        this.interval3Min = interval3Min;
    }

    public int getIntervalFree() {
        return intervalFree;
    }

    public void setIntervalFree(int intervalFree) {
        this.intervalFree = intervalFree;
    }

    public int getMaxSizeFavorite() {
        return maxSizeFavorite;
    }

    public void setMaxSizeFavorite(int maxSizeFavorite) {
        this.maxSizeFavorite = maxSizeFavorite;
    }

    public int getMaxSizeNewClips() {
        return maxSizeNewClips;
    }

    public void setMaxSizeNewClips(int maxSizeNewClips) {
        this.maxSizeNewClips = maxSizeNewClips;
    }

    public int getMaxSizePlaylist() {
        return maxSizePlaylist;
    }

    public void setMaxSizePlaylist(int maxSizePlaylist) {
        this.maxSizePlaylist = maxSizePlaylist;
    }

    public String getAdAudioURL() {
        return adAudioURL;
    }

    public void setAdAudioURL(String adAudioURL) {
        this.adAudioURL = adAudioURL;
    }

    public String getAdAudioFile() {
        return adAudioFile;
    }

    public void setAdAudioFile(String adAudioFile) {
        this.adAudioFile = adAudioFile;
    }

    public String[] getNewListExcludeID() {
        return newListExcludeID;
    }

    public void setNewListExcludeID(String[] newListExcludeID) {
        this.newListExcludeID = newListExcludeID;
    }

}
