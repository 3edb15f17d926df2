package com.pelsarix.archive.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelsarix.archive.util.DateUtil;

import java.util.Date;

/**
 * A section among the latest clips, with the programme it belongs to.
 */
public class NewSectionBean extends SectionBean {

	private int pid;
	private String name;
	private String hosts;
	private Date date;
	private int type;

	public NewSectionBean() {
	}

	protected NewSectionBean(Parcel in) {
		super(in);
		pid = in.readInt();
		name = in.readString();
		hosts = in.readString();
		long time = in.readLong();
		date = time == -1 ? null : new Date(time);
		type = in.readInt();
	}

	/**
	 * Writes the section's fields, then the programme's in the order the Parcel constructor reads
	 * them; a missing date travels as -1.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(pid);
		dest.writeString(name);
		dest.writeString(hosts);
		dest.writeLong(date == null ? -1 : date.getTime());
		dest.writeInt(type);
	}

	public static final Parcelable.Creator<NewSectionBean> CREATOR = new Parcelable.Creator<NewSectionBean>() {
		public NewSectionBean createFromParcel(Parcel in) {
			return new NewSectionBean(in);
		}

		public NewSectionBean[] newArray(int size) {
			return new NewSectionBean[size];
		}
	};

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHosts() {
		return hosts;
	}

	public void setHosts(String hosts) {
		this.hosts = hosts;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The date as the lists show it, e.g. 2024-03-01.
	 */
	public String getDisplayDate() {
		return date == null ? null : DateUtil.FormatDateForDisplay(date);
	}
}
