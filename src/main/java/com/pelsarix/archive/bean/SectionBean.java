/*
 * Holds a programme section's id, title, time, sequence and download flag, and parcels them so a
 * section can travel between screens. NewSectionBean extends this class and writes its own fields
 * after these five.
 */
package com.pelsarix.archive.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One section (episode part) of a programme on a date: its id, title, air time and number.
 */
public class SectionBean implements Parcelable {

	/**
	 * These fields are protected so NewSectionBean can reach them. Its Parcel constructor calls
	 * this one first, so these five values always come before its own in the parcel.
	 */
	protected int sid;
	protected String title;
	/**
	 * The time is kept as text as given and is never parsed here.
	 */
	protected String time;
	protected int sequence;
	protected boolean addedToDownload;

	public SectionBean() {
	}

	protected SectionBean(Parcel in) {
		sid = in.readInt();
		title = in.readString();
		time = in.readString();
		sequence = in.readInt();
		// The flag travels as a byte, 1 for true and 0 for false. Any other byte reads back as
		// false.
		addedToDownload = in.readByte() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in the order the Parcel constructor reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sid);
		dest.writeString(title);
		dest.writeString(time);
		dest.writeInt(sequence);
		dest.writeByte((byte) (addedToDownload ? 1 : 0));
	}

	/**
	 * This CREATOR builds a plain SectionBean. NewSectionBean declares its own, so its extra
	 * fields are read back too.
	 */
	public static final Parcelable.Creator<SectionBean> CREATOR = new Parcelable.Creator<SectionBean>() {
		public SectionBean createFromParcel(Parcel in) {
			return new SectionBean(in);
		}

		public SectionBean[] newArray(int size) {
			return new SectionBean[size];
		}
	};

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public boolean getAddedToDownload() {
		return addedToDownload;
	}

	public void setAddedToDownload(boolean addedToDownload) {
		this.addedToDownload = addedToDownload;
	}
}
