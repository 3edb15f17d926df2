/*
 * Holds one timetable entry that Gson fills from snake_case JSON keys and that can be passed
 * through an Android Parcel. The data makes a round trip through writeToParcel, the CREATOR and
 * the private Parcel constructor, so those two methods must keep the same field order and types.
 * Two helpers build display strings from the stored values: one joins the start and end display
 * strings, and the other formats the schedule timestamps through DateFormatter.
 */
package com.pelsarix.archive.retrofit.response.restful.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelsarix.archive.util.DateFormatter;
import com.google.gson.annotations.SerializedName;

public class TimetableBean implements Parcelable {
    @SerializedName("channel_id")
    private int channelId;
    @SerializedName("display_end_time")
    private String displayEndTime;
    @SerializedName("display_start_time")
    private String displayStartTime;
    @SerializedName("program_id")
    private int programId;
    @SerializedName("program_name")
    private String programName;
    @SerializedName("schedule_date")
    private String scheduleDate;
    @SerializedName("schedule_end_ts")
    private long scheduleEndTs;
    @SerializedName("schedule_start_ts")
    private long scheduleStartTs;

    /**
     * Android calls this to rebuild instances from a Parcel. It delegates to the private
     * constructor, which must read fields in the order writeToParcel wrote them.
     */
    public static final Creator<TimetableBean> CREATOR = new Creator<TimetableBean>() {
        @Override
        public TimetableBean createFromParcel(Parcel source) {
            return new TimetableBean(source);
        }

        @Override
        public TimetableBean[] newArray(int size) {
            return new TimetableBean[size];
        }
    };

    public String getAccessibilityTimeRange() {
        // Builds the time range from the numeric schedule timestamps, not from the display
        // strings.
        return DateFormatter.formatAccessibilityTimeRange((int) getScheduleStartTs(), (int) getScheduleEndTs());
    }

    public int getChannelId() {
        return channelId;
    }

    public String getDisplayEndTime() {
        return displayEndTime;
    }

    public String getDisplayStartTime() {
        return displayStartTime;
    }

    public String getDisplayTimeRange() {
        // Plain concatenation: for example "09:00" and "10:30" give "09:00 - 10:30". A missing
        // value prints as "null" on its side.
        return getDisplayStartTime() + " - " + getDisplayEndTime();
    }

    public int getProgramId() {
        return programId;
    }

    public String getProgramName() {
        return programName;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public long getScheduleEndTs() {
        return scheduleEndTs;
    }

    public long getScheduleStartTs() {
        return scheduleStartTs;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setDisplayEndTime(String displayEndTime) {
        this.displayEndTime = displayEndTime;
    }

    public void setDisplayStartTime(String displayStartTime) {
        this.displayStartTime = displayStartTime;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public void setScheduleEndTs(long scheduleEndTs) {
        this.scheduleEndTs = scheduleEndTs;
    }

    public void setScheduleStartTs(long scheduleStartTs) {
        this.scheduleStartTs = scheduleStartTs;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the fields are only primitives and strings, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here sets the read order in the Parcel constructor. Adding, removing or
        // reordering a field in one method without the other corrupts every field after it.
        dest.writeInt(this.channelId);
        dest.writeString(this.displayEndTime);
        dest.writeString(this.displayStartTime);
        dest.writeInt(this.programId);
        dest.writeString(this.programName);
        dest.writeString(this.scheduleDate);
        dest.writeLong(this.scheduleEndTs);
        dest.writeLong(this.scheduleStartTs);
    }

    /**
     * Lets Gson and callers create an empty instance whose fields are then filled in.
     */
    public TimetableBean() {
    }

    private TimetableBean(Parcel in) {
        this.channelId = in.readInt();
        this.displayEndTime = in.readString();
        this.displayStartTime = in.readString();
        this.programId = in.readInt();
        this.programName = in.readString();
        this.scheduleDate = in.readString();
        this.scheduleEndTs = in.readLong();
        this.scheduleStartTs = in.readLong();
    }
}
