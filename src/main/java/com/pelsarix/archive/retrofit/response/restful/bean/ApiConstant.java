/*
 * Integer codes for API fields, grouped by prefix: channel, device type, media type, user service,
 * tracking event and content type. Values repeat across groups, so a number has meaning only
 * within its own field. The nested annotations have SOURCE retention and no members, so they
 * vanish at compile time.
 */
package com.pelsarix.archive.retrofit.response.restful.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ApiConstant {

    /**
     * Channel ids are 1, 2 and 4, not consecutive.
     */
    public static final int CHANNEL_ID_881 = 1;
    public static final int CHANNEL_ID_903 = 2;
    public static final int CHANNEL_ID_864 = 4;

    public static final int DEVICE_TYPE_ANDROID = 2;

    public static final int MEDIA_TYPE_AUDIO = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_IMAGE = 3;

    public static final int USER_SERVICE_SD = 1;
    public static final int USER_SERVICE_HD = 2;

    /**
     * Each WITHOUT_SYNC_TIME code is its counterpart plus 10, e.g. LIVE_START 100 pairs with 110
     * and ARCHIVE_TRANSACTION 202 with 212.
     */
    public static final int TRACKING_TYPE_LIVE_START = 100;
    public static final int TRACKING_TYPE_LIVE_TRANSACTION = 101;
    public static final int TRACKING_TYPE_INTERACTIVE_PLAYER_START = 102;
    public static final int TRACKING_TYPE_INTERACTIVE_PLAYER_TRANSACTION = 103;
    public static final int TRACKING_TYPE_ARCHIVE_HD_START = 200;
    public static final int TRACKING_TYPE_ARCHIVE_SD_START = 201;
    public static final int TRACKING_TYPE_ARCHIVE_TRANSACTION = 202;
    public static final int TRACKING_TYPE_CONTENT_VIEWED = 300;
    public static final int TRACKING_TYPE_TAG_CLICK_THROUGH = 400;
    public static final int TRACKING_TYPE_LIVE_START_WITHOUT_SYNC_TIME = 110;
    public static final int TRACKING_TYPE_LIVE_TRANSACTION_WITHOUT_SYNC_TIME = 111;
    public static final int TRACKING_TYPE_INTERACTIVE_PLAYER_START_WITHOUT_SYNC_TIME = 112;
    public static final int TRACKING_TYPE_INTERACTIVE_PLAYER_TRANSACTION_WITHOUT_SYNC_TIME = 113;
    public static final int TRACKING_TYPE_ARCHIVE_HD_START_WITHOUT_SYNC_TIME = 210;
    public static final int TRACKING_TYPE_ARCHIVE_SD_START_WITHOUT_SYNC_TIME = 211;
    public static final int TRACKING_TYPE_ARCHIVE_TRANSACTION_WITHOUT_SYNC_TIME = 212;
    public static final int TRACKING_TYPE_CONTENT_VIEWED_WITHOUT_SYNC_TIME = 310;
    public static final int TRACKING_TYPE_TAG_CLICK_THROUGH_WITHOUT_SYNC_TIME = 410;

    /**
     * 202 is also TRACKING_TYPE_ARCHIVE_TRANSACTION, so keep content types and tracking types in
     * separate fields.
     */
    public static final int CONTENT_TYPE_PROGRAM_ARCHIVE_SECTION = 202;
    public static final int CONTENT_TYPE_ARTICLE = 301;
    public static final int CONTENT_TYPE_SOUND_COLUMN_ARTICLE = 302;
    public static final int CONTENT_TYPE_PROGRAM_HIGHLIGHT_ARTICLE = 303;


    /**
     * Like the five annotations below, this is only a source-level marker and lists no allowed
     * values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelId {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackingType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UserService {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {
    }
}
