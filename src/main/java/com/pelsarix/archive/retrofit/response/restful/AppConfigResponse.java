/*
 * Gson model of the app configuration reply: version strings, a store link, size limits for
 * favourites and playlists, several interval values, a minimum API level and a pk string. Every
 * getter returns its raw field except getChannelRefreshInterval, which rescales its value.
 */
package com.pelsarix.archive.retrofit.response.restful;

import com.google.gson.annotations.SerializedName;

public class AppConfigResponse {
    @SerializedName("version")
    private String latestVersion;

    @SerializedName("min_version")
    private String minVersion;

    @SerializedName("app_store_url")
    private String appStoreUrl;

    @SerializedName("tracking_interval")
    private int trackingInterval;

    @SerializedName("channel_refresh_interval")
    private int channelRefreshInterval;

    @SerializedName("max_favorite_item")
    private int maxSizeFavorite;

    @SerializedName("max_playlist_item")
    private int maxSizePlaylist;

    @SerializedName("event_banner_scroll_interval")
    private int eventBannerScrollInterval;

    @SerializedName("min_api_level")
    private int minApiLevel;

    @SerializedName("live_tracking_interval")
    private int liveTrackingInterval;

    @SerializedName("pk")
    private String publicKey;

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public int getChannelRefreshInterval() {
        // The JSON value is read as seconds and returned in milliseconds when positive, so 30
        // becomes 30000; 0 or a negative value comes back unscaled, and a value above 2147483
        // overflows the int product.
        int timeInSec = channelRefreshInterval;
        return timeInSec > 0 ? timeInSec * 1000 : timeInSec;
    }

    public int getEventBannerScrollInterval() {
        return eventBannerScrollInterval;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public int getLiveTrackingInterval() {
        return liveTrackingInterval;
    }

    public int getMaxSizeFavorite() {
        return maxSizeFavorite;
    }

    public int getMaxSizePlaylist() {
        return maxSizePlaylist;
    }

    public int getMinApiLevel() {
        return minApiLevel;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public int getTrackingInterval() {
        return trackingInterval;
    }

    public static final String SP_APP_CONFIG = "AppConfig";
}
