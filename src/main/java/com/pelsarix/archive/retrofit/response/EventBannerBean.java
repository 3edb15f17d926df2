/*
 * Gson-mapped model of one event banner, with each field filled from the JSON key named in its
 * SerializedName. The action field holds one of the three TYPE_ codes, which lint checks through
 * the source-retained EventBannerType annotation. The getters and setters read and write the
 * fields with no checks.
 */
package com.pelsarix.archive.retrofit.response;

import androidx.annotation.IntDef;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("WeakerAccess")
public class EventBannerBean {
    /**
     * Action codes carried in event_banner_action; a missing key leaves the int at 0, which is
     * TYPE_NO_ACTION.
     */
    public static final int TYPE_NO_ACTION = 0;
    public static final int TYPE_BROWSER = 1;
    public static final int TYPE_YOUTUBE_VIDEO = 2;

    @SerializedName("event_name")
    private String mEventName;
    @SerializedName("landing_url")
    private String mLandingUrl;
    @SerializedName("banner_url")
    private String mBannerUrl;
    @SerializedName("ad_url")
    private String mAdUrl;
    /**
     * The IntDef only guides lint; Gson still stores whatever integer the JSON contains, including
     * values outside the three codes.
     */
    @EventBannerType
    @SerializedName("event_banner_action")
    private int mEventBannerAction;
    @SerializedName("youtube_video_id")
    private String mYoutubeVideoId;
    @SerializedName("video_background_image_url")
    private String mVideoBackgroundImageUrl;
    /**
     * Kept as the raw JSON string; no colour parsing happens in this class.
     */
    @SerializedName("video_background_color")
    private String mVideoBackgroundColor;

    public String getAdUrl() {
        return mAdUrl;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    @EventBannerType
    public int getEventBannerAction() {
        return mEventBannerAction;
    }

    public String getEventName() {
        return mEventName;
    }

    public String getLandingUrl() {
        return mLandingUrl;
    }

    public String getVideoBackgroundColor() {
        return mVideoBackgroundColor;
    }

    public String getVideoBackgroundImageUrl() {
        return mVideoBackgroundImageUrl;
    }

    public String getYoutubeVideoId() {
        return mYoutubeVideoId;
    }

    public void setAdUrl(String adUrl) {
        mAdUrl = adUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        mBannerUrl = bannerUrl;
    }

    public void setEventBannerAction(@EventBannerType int eventBannerAction) {
        mEventBannerAction = eventBannerAction;
    }

    public void setEventName(String eventName) {
        mEventName = eventName;
    }

    public void setLandingUrl(String landingUrl) {
        mLandingUrl = landingUrl;
    }

    public void setVideoBackgroundColor(String videoBackgroundColor) {
        mVideoBackgroundColor = videoBackgroundColor;
    }

    public void setVideoBackgroundImageUrl(String videoBackgroundImageUrl) {
        mVideoBackgroundImageUrl = videoBackgroundImageUrl;
    }

    public void setYoutubeVideoId(String youtubeVideoId) {
        mYoutubeVideoId = youtubeVideoId;
    }

    /**
     * SOURCE retention means the annotation is discarded after compilation and cannot be inspected
     * at runtime.
     */
    @SuppressWarnings("unused")
    @IntDef({TYPE_NO_ACTION, TYPE_BROWSER, TYPE_YOUTUBE_VIDEO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventBannerType {

    }
}
