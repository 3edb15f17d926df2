/*
 * Program list entry that Gson fills from snake_case keys and that also carries UI state: a
 * selection flag, a favorite flag and a display order. It implements Parcelable so it can be
 * passed between Android components. writeToParcel and the Parcel constructor must handle the same
 * ten fields in the same order.
 */
package com.pelsarix.archive.retrofit.response.restful.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class ProgramListBean implements Parcelable {

    /**
     * isSelecting, addedToFavorite and displayOrder have no SerializedName key; they are set
     * through setters or toggleSelect and are written to the parcel with the rest.
     */
    private boolean isSelecting;
    private boolean addedToFavorite;
    private int displayOrder;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("latest_section_date")
    private String latestDate;
    @SerializedName("licensed_content")
    private int licensedContent;
    @SerializedName("program_host")
    private String programHost;
    @SerializedName("program_id")
    private int programId;
    @SerializedName("program_name")
    private String programName;
    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * Declared explicitly because the Parcel constructor below removes Java's implicit no-argument
     * constructor.
     */
    public ProgramListBean() {
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public String getLatestDate() {
        return latestDate;
    }

    public int getLicensedContent() {
        return licensedContent;
    }

    public String getProgramHost() {
        return programHost;
    }

    public int getProgramId() {
        return programId;
    }

    public String getProgramName() {
        return programName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isAddedToFavorite() {
        return addedToFavorite;
    }

    /**
     * Only licensed_content equal to 1 counts as protected; any other value, including a missing
     * key's 0, returns false.
     */
    public boolean isProtected() {
        return getLicensedContent() == 1;
    }

    public boolean isSelecting() {
        return isSelecting;
    }

    public void setAddedToFavorite(boolean addedToFavorite) {
        this.addedToFavorite = addedToFavorite;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setLatestDate(String latestDate) {
        this.latestDate = latestDate;
    }

    public void setLicensedContent(int licensedContent) {
        this.licensedContent = licensedContent;
    }

    public void setProgramHost(String programHost) {
        this.programHost = programHost;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public void setSelecting(boolean selecting) {
        isSelecting = selecting;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    @NonNull
    public String toString() {
        return "ProgramListBean{" +
                "displayOrder=" + displayOrder +
                ", programId=" + programId +
                ", programName='" + programName + '\'' +
                '}';
    }

    public void toggleSelect() {
        isSelecting = !isSelecting;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: displayOrder, isSelecting, addedToFavorite, categoryId,
        // latestDate, licensedContent, programHost, programId, programName, thumbnail. Adding or
        // moving a field means changing the constructor below the same way, or reads shift onto
        // the wrong values.
        dest.writeInt(this.displayOrder);
        // Each boolean is written as one byte, 1 or 0, and read back with any nonzero byte meaning
        // true.
        dest.writeByte(this.isSelecting ? (byte) 1 : (byte) 0);
        dest.writeByte(this.addedToFavorite ? (byte) 1 : (byte) 0);
        dest.writeString(this.categoryId);
        dest.writeString(this.latestDate);
        dest.writeInt(this.licensedContent);
        dest.writeString(this.programHost);
        dest.writeInt(this.programId);
        dest.writeString(this.programName);
        dest.writeString(this.thumbnail);
    }

    /**
     * Reads in exactly the order writeToParcel writes; one mismatch shifts every later field.
     */
    protected ProgramListBean(Parcel in) {
        this.displayOrder = in.readInt();
        this.isSelecting = in.readByte() != 0;
        this.addedToFavorite = in.readByte() != 0;
        this.categoryId = in.readString();
        this.latestDate = in.readString();
        this.licensedContent = in.readInt();
        this.programHost = in.readString();
        this.programId = in.readInt();
        this.programName = in.readString();
        this.thumbnail = in.readString();
    }

    /**
     * Android finds this field by name to rebuild instances, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<ProgramListBean> CREATOR = new Parcelable.Creator<ProgramListBean>() {
        @Override
        public ProgramListBean createFromParcel(Parcel source) {
            return new ProgramListBean(source);
        }

        @Override
        public ProgramListBean[] newArray(int size) {
            // Returns an array of nulls of the requested size, used when a Parcel reads an array
            // of these beans.
            return new ProgramListBean[size];
        }
    };
}
