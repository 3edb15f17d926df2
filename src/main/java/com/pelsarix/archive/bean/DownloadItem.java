/*
 * Carries one download's section id, playlist entry and status, and flattens them into a Parcel.
 * MainActivity's clipUrlReceiver reads the item back from an intent with getParcelableExtra.
 */
package com.pelsarix.archive.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A clip in the download list while its file is fetched: the section id, its playlist entry and
 * the download status.
 */
public class DownloadItem implements Parcelable {

	private int sid;
	private PlaylistBean bean;
	private int status;

	public DownloadItem() {
	}

	/**
	 * Reads sid, bean and status in the same order writeToParcel writes them. A change on one side
	 * must be matched on the other, or every later field is read from the wrong bytes.
	 */
	private DownloadItem(Parcel in) {
		sid = in.readInt();
		// PlaylistBean's class loader is passed so the nested entry can be rebuilt.
		bean = in.readParcelable(PlaylistBean.class.getClassLoader());
		status = in.readInt();
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sid);
		dest.writeParcelable(bean, flags);
		dest.writeInt(status);
	}

	public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator<DownloadItem>() {
		public DownloadItem createFromParcel(Parcel in) {
			return new DownloadItem(in);
		}

		public DownloadItem[] newArray(int size) {
			return new DownloadItem[size];
		}
	};

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public PlaylistBean getBean() {
		return bean;
	}

	public void setBean(PlaylistBean bean) {
		this.bean = bean;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
