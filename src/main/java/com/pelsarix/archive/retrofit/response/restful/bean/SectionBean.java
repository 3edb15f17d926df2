/*
 * Models one program section as Gson maps it from snake_case keys, plus derived labels for display
 * and accessibility. Each label getter picks a source with a fallback. Date and time come from the
 * section start and end datetimes when present, otherwise from sectionDate or the display start
 * and end times, and the caption can stand in when no time is available. As a MultiItemEntity it
 * reports one fixed item type.
 */
package com.pelsarix.archive.retrofit.response.restful.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelsarix.archive.date.DateUtils;
import com.pelsarix.myutil.log.Logger;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SectionBean implements MultiItemEntity {

    /**
     * addedToDownload, displayTime, streamHDPath, streamPath and thumbnail have no SerializedName
     * key; displayTime also serves as the cache for getDisplayTime.
     */
    protected boolean addedToDownload;
    protected String displayTime;
    private String streamHDPath;
    private String streamPath;
    private String thumbnail;
    @SerializedName("caption")
    protected String caption;
    @SerializedName("content_id")
    protected int contentId;
    @SerializedName("content_type")
    protected int contentType;
    @SerializedName("display_end_time")
    protected String displayEndTime;
    @SerializedName("display_start_time")
    protected String displayStartTime;
    @SerializedName("program_id")
    protected int programId;
    @SerializedName("program_name")
    protected String programName;
    @SerializedName("section_date")
    protected String sectionDate;
    @SerializedName("section_end_datetime")
    protected String sectionEndDateTime;
    @SerializedName("section_id")
    protected int sectionId;
    @SerializedName("section_no")
    protected int sectionNumber;
    @SerializedName("section_start_datetime")
    protected String sectionStartDateTime;

    /**
     * Takes the first whitespace-separated token of the start datetime, e.g. a start of "X
     * 08:30:00" gives "X"; with no start it returns sectionDate, which may be null.
     */
    public String getAccessibilityDate() {
        String date = "";
        String start = getSectionStartDateTime();

        if (TextUtils.isEmpty(start)) {
            date = getSectionDate();
        } else {
            try {
                // A start made only of whitespace splits to an empty array, so indexing throws,
                // the exception is logged, and the method returns "".
                date = start.split("\\s")[0];
            } catch (Exception e) {
                Logger.error(e, "AccessibilityDate formatted exception");
            }
        }
        return date;
    }

    public String getAccessibilityTime() {
        return getAccessibilityTime(false);
    }

    public String getAccessibilityTime(boolean needAppendCaption) {
        String accessibilityTime = "";
        String start = getSectionStartDateTime();
        String end = getSectionEndDateTime();

        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            // Used when either end is missing; getDisplayTime may itself return null.
            accessibilityTime = getDisplayTime();
        } else {
            try {
                // Takes the second token cut to five characters, hours and minutes, e.g. "X
                // 08:30:00" and "X 09:15:00" give "08:30-09:15". A missing time part, or one
                // shorter than five characters, throws and leaves the result empty.
                start = start.split("\\s")[1].substring(0, 5);
                end = end.split("\\s")[1].substring(0, 5);
                accessibilityTime = String.format("%s-%s", start, end);
            } catch (Exception e) {
                Logger.error(e, "AccessibilityTime formatted exception");
            }
        }
        // Substitutes the caption only when the computed time is null or empty and the caller
        // asked for it; otherwise the time is returned even if empty.
        return TextUtils.isEmpty(accessibilityTime) && needAppendCaption ? getCaption() : accessibilityTime;
    }

    public String getCaption() {
        return caption;
    }

    public int getContentId() {
        return contentId;
    }

    public int getContentType() {
        return contentType;
    }

    public Date getDate() {
        return DateUtils.parse(getSectionDate(), 2);
    }

    public String getDisplayCaption() {
        // Falls back to the display time range when the caption is null or empty.
        return TextUtils.isEmpty(getCaption()) ? getDisplayTime() : getCaption();
    }

    public String getDisplayEndTime() {
        return displayEndTime;
    }

    public String getDisplayStartTime() {
        return displayStartTime;
    }

    public String getDisplayTime() {
        // Built once and cached in displayTime, e.g. start "08:00" and end "09:00" give
        // "08:00-09:00". Once cached, later changes to the display start or end are ignored. If
        // either part is empty, nothing is built and the current displayTime, possibly null, is
        // returned.
        if (TextUtils.isEmpty(displayTime)) {
            String startTime = getDisplayStartTime();
            String endTime = getDisplayEndTime();

            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                displayTime = String.format("%s-%s", startTime, endTime);
            }
        }
        return displayTime;
    }

    public int getItemId() {
        // Reuses sectionId, so the item id is 0 when section_id is absent from the JSON.
        return getSectionId();
    }

    @Override
    public int getItemType() {
        // Always 1, including for LatestSectionBean, which does not override it.
        return 1;
    }

    public int getProgramId() {
        return programId;
    }

    public String getProgramName() {
        return programName;
    }

    public String getSectionDate() {
        return sectionDate;
    }

    public String getSectionEndDateTime() {
        return sectionEndDateTime;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    public String getSectionStartDateTime() {
        return sectionStartDateTime;
    }

    public String getStreamHDPath() {
        return streamHDPath;
    }

    public String getStreamPath() {
        return streamPath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isAddedToDownload() {
        return addedToDownload;
    }

    public void setAddedToDownload(boolean addedToDownload) {
        this.addedToDownload = addedToDownload;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setDisplayEndTime(String displayEndTime) {
        this.displayEndTime = displayEndTime;
    }

    public void setDisplayStartTime(String displayStartTime) {
        this.displayStartTime = displayStartTime;
    }

    public void setDisplayTime(String displayTime) {
        // Setting null or "" makes the next getDisplayTime rebuild the range from the display
        // start and end.
        this.displayTime = displayTime;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public void setSectionDate(String sectionDate) {
        this.sectionDate = sectionDate;
    }

    public void setSectionEndDateTime(String sectionEndDateTime) {
        this.sectionEndDateTime = sectionEndDateTime;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setSectionNumber(int sectionNumber) {
        this.sectionNumber = sectionNumber;
    }

    public void setSectionStartDateTime(String sectionStartDateTime) {
        this.sectionStartDateTime = sectionStartDateTime;
    }

    public void setStreamHDPath(String streamHDPath) {
        this.streamHDPath = streamHDPath;
    }

    public void setStreamPath(String streamPath) {
        this.streamPath = streamPath;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
