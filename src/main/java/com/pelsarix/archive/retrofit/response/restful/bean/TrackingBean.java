/*
 * Builds a tracking event whose fields Gson serializes under the snake_case keys. The Builder
 * constructor captures device and session context from application singletons when it runs:
 * advertising id, IP, location, timestamp and token. The chained setters then add the
 * content-specific fields, and build() copies everything into the private constructor. That
 * constructor is the only way to create an instance, so each event carries the context taken when
 * its Builder was made.
 */
package com.pelsarix.archive.retrofit.response.restful.bean;

import android.text.TextUtils;

import com.pelsarix.archive.ARApplication;
import com.pelsarix.archive.manager.LocationManager;
import com.pelsarix.archive.manager.SyncManager;
import com.pelsarix.archive.manager.UpdateManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.util.DateFormatter;
import com.pelsarix.archive.retrofit.response.restful.UserLoginResponse;
import com.pelsarix.myutil.NumberUtils;
import com.google.gson.annotations.SerializedName;

public class TrackingBean {
    /**
     * Every field uses a boxed type so that values never set stay null. Gson leaves null fields
     * out of its output by default, so unset fields are simply not sent.
     */
    @SerializedName("advertising_id")
    private String advertisingId;
    @SerializedName("channel")
    private Integer channelId;
    @SerializedName("content_id")
    private Integer contentId;
    @SerializedName("content_type")
    private Integer contentType;
    @SerializedName("device_type")
    private Integer deviceType;
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("ip")
    private String ip;
    @SerializedName("lat")
    private Double latitude;
    @SerializedName("lng")
    private Double longitude;
    @SerializedName("media_type")
    private Integer mediaType;
    @SerializedName("program_id")
    private Integer programId;
    @SerializedName("section_date")
    private String sectionDate;
    @SerializedName("section_display_end_time")
    private String displayEndTime;
    @SerializedName("section_display_start_time")
    private String displayStartTime;
    @SerializedName("token")
    private String token;
    @SerializedName("tracking_type")
    private Integer trackingType;
    @SerializedName("tracking_ts")
    private Long trackingTS;

    private TrackingBean(Builder builder) {
        this.advertisingId = builder.advertisingId;
        this.channelId = builder.channelId;
        this.contentId = builder.contentId;
        this.contentType = builder.contentType;
        this.deviceType = builder.deviceType;
        this.duration = builder.duration;
        this.ip = builder.ip;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.mediaType = builder.mediaType;
        this.programId = builder.programId;
        this.sectionDate = builder.sectionDate;
        this.displayEndTime = builder.displayEndTime;
        this.displayStartTime = builder.displayStartTime;
        this.token = builder.token;
        this.trackingType = builder.trackingType;
        this.trackingTS = builder.trackingTS;
    }

    public static class Builder {
        private String advertisingId;
        private Integer channelId;
        private Integer contentId;
        private Integer contentType;
        private Integer deviceType;
        private Integer duration;
        private String ip;
        private Double latitude;
        private Double longitude;
        private Integer mediaType;
        private Integer programId;
        private String sectionDate;
        private String displayEndTime;
        private String displayStartTime;
        private String token;
        private Integer trackingType;
        private Long trackingTS;

        /**
         * Context is read here, not in build(). A Builder held for a while therefore reports the
         * timestamp and location from when it was created.
         */
        public Builder() {
            this.advertisingId = ARApplication.getInstance().getAdvertisingId();
            this.deviceType = 2;
            String ip = SyncManager.getInstance().getIp();
            // A null or empty IP from SyncManager becomes "", so the ip key is always present.
            this.ip = TextUtils.isEmpty(ip) ? "" : ip;
            this.latitude = NumberUtils.round(LocationManager.getInstance().getLatitude(), 10);
            this.longitude = NumberUtils.round(LocationManager.getInstance().getLongitude(), 10);
            this.trackingTS = DateFormatter.getCurrentTimestamp();
            // Logged-in users are identified by the user id from their login response. If that
            // response is null, token stays null and is left out. Users who are not logged in get
            // the token from UpdateManager.
            if (UserServiceManager.getInstance().isLoggedIn()) {
                UserLoginResponse userLoginResponse = UserServiceManager.getInstance().getUserLoginResponse();
                if (userLoginResponse != null) {
                    this.token = userLoginResponse.getUserId();
                }
            } else {
                this.token = UpdateManager.getInstance().getToken();
            }
        }

        /**
         * Each call creates a new TrackingBean from the Builder's current values, so one Builder
         * can produce several events.
         */
        public TrackingBean build() {
            return new TrackingBean(this);
        }

        /**
         * Each setter overwrites any earlier value and returns this, so calls can be chained in
         * any order.
         */
        public Builder channelId(Integer channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder contentId(Integer contentId) {
            this.contentId = contentId;
            return this;
        }

        public Builder contentType(Integer contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder duration(Integer duration) {
            this.duration = duration;
            return this;
        }

        public Builder mediaType(Integer mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder programId(Integer programId) {
            this.programId = programId;
            return this;
        }

        /**
         * A null section leaves the date and both display times as they were, which is null unless
         * they were set by an earlier call.
         */
        public Builder section(SectionBean section) {
            if (section != null) {
                this.sectionDate = section.getSectionDate();
                this.displayEndTime = section.getDisplayEndTime();
                this.displayStartTime = section.getDisplayStartTime();
            }
            return this;
        }

        public Builder trackingType(Integer trackingType) {
            this.trackingType = trackingType;
            return this;
        }
    }
}
