/*
 * Playback tracking record made through the nested Builder. Every field is boxed, so any value the
 * caller never sets stays null rather than 0.
 */
package com.pelsarix.archive.retrofit.response.restful.bean;

import com.pelsarix.archive.util.DateFormatter;
import com.google.gson.annotations.SerializedName;

public class PlaybackTrackingBean {

    @SerializedName("tracking_ts")
    private Long trackingTS;
    @SerializedName("content_id")
    private Integer contentId;
    @SerializedName("content_type")
    private Integer contentType;
    @SerializedName("section_id")
    private Integer sectionId;

    /**
     * Private, so instances come only from Builder.build(), which copies all four fields.
     */
    private PlaybackTrackingBean(Builder builder) {
        contentId = builder.contentId;
        contentType = builder.contentType;
        sectionId = builder.sectionId;
        trackingTS = builder.trackingTS;
    }

    public static class Builder {

        private Long trackingTS;
        private Integer contentId;
        private Integer contentType;
        private Integer sectionId;

        public Builder() {
            // The timestamp is taken when the Builder is created, not at build(), so a Builder
            // held and reused keeps its first time.
            trackingTS = DateFormatter.getTimestamp();
        }

        public Builder contentId(Integer contentId) {
            this.contentId = contentId;
            return this;
        }

        public Builder contentType(Integer contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder sectionId(Integer sectionId) {
            this.sectionId = sectionId;
            return this;
        }

        /**
         * Each call makes a new bean from the Builder's current values; the Builder can still be
         * changed afterwards.
         */
        public PlaybackTrackingBean build() {
            return new PlaybackTrackingBean(this);
        }
    }
}
