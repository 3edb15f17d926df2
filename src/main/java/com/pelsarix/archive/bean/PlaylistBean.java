/*
 * Holds one downloadable section of a programme together with its download progress, and flattens
 * it into an Android Parcel so it can be passed between components. writeToParcel and
 * readFromParcel handle the same fields in the same order, starting with the four inherited from
 * SectionBean, and the CREATOR rebuilds instances through the Parcel constructor. isDownloaded
 * compares the two size counters, and a group of alias getters exposes the name, time, sequence,
 * id and date text under other names.
 */
package com.pelsarix.archive.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PlaylistBean extends SectionBean  {
	
	
	private int clipId;
	private int pid;
	private String name;
	private String hosts;
	private Boolean isHD;
	private int order;
	private Date sectionDate;
	private String sectinDateStr;
	private String remotePath;
	private String filePath;
	
	/**
	 * Progress counters read by isDownloaded; a total of zero means no completed download is
	 * recognised.
	 */
	private int totalSize;
	private int finishedSize;
	

	public PlaylistBean(Parcel in){
		      this.readFromParcel(in);
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
	        // The field order here is the wire format: readFromParcel reads values back by
	        // position, so adding or moving a field means changing both methods in the same way.
	        dest.writeInt(sid);
	        dest.writeString(title);
	        dest.writeString(time);
	        dest.writeInt(sequence);
	        dest.writeInt(clipId);
	        dest.writeInt(pid);
	        dest.writeString(name);
	        dest.writeString(hosts);
	        // The Boolean is written as one byte, 1 for true and 0 for false, and on read it
	        // becomes true only when the byte equals 1.
	        dest.writeByte((byte) (isHD ? 1:0));
	        dest.writeInt(order);
	        // The date travels as epoch milliseconds and is rebuilt with new Date on read.
	        dest.writeLong(sectionDate.getTime());
	        dest.writeString(sectinDateStr);
	        dest.writeString(remotePath);
	        dest.writeString(filePath);
	        
	        dest.writeInt(totalSize);
	        dest.writeInt(finishedSize);
		
	}

	   private void  readFromParcel(Parcel in){
		   this.sid=in.readInt();
		   this.title=in.readString();
		   this.time=in.readString();
		   this.sequence=in.readInt();
		   this.clipId=in.readInt();
		   this.pid=in.readInt();
		   this.name=in.readString();
		   this.hosts=in.readString();
		   this.isHD= in.readByte() == 1;
		   this.order=in.readInt();
		   this.sectionDate=new Date(in.readLong()) ;
		   this.sectinDateStr=in.readString();
		   this.remotePath=in.readString();
		   this.filePath=in.readString() ;
		   this.totalSize=in.readInt() ;
		   this.finishedSize=in.readInt();
	   }
	   
	    @SuppressWarnings("rawtypes")
		public static final Parcelable.Creator<PlaylistBean> CREATOR = new Parcelable.Creator() {
	        public PlaylistBean createFromParcel(Parcel in) {
	            return new PlaylistBean(in);
	        }
	 
	        @SuppressWarnings("unchecked")
			public PlaylistBean[] newArray(int size) {
	            return new PlaylistBean[size];
	        }
	    };
	    
		/**
		 * Constructor for building a bean through setters; every field keeps its Java default
		 * until set, so isHD and sectionDate start null.
		 */
		public PlaylistBean(){}
		
		public int getPid() {
			return pid;
		}
		public void setPid(int pid) {
			this.pid = pid;
		}
		public String getHosts() {
			return hosts;
		}
		public void setHosts(String hosts) {
			this.hosts = hosts;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	
	    public Boolean getIsHD() {
			return isHD;
		}
		public void setIsHD(Boolean isHD) {
			this.isHD = isHD;
		}
		public int getOrder() {
			return order;
		}
		public void setOrder(int order) {
			this.order = order;
		}
	
		public Date getSectionDate() {
			return sectionDate;
		}
		public void setSectionDate(Date sectionDate) {
			this.sectionDate = sectionDate;
		}
	
		public int getClipId() {
			return clipId;
		}
		public void setClipId(int clipId) {
			this.clipId = clipId;
		}
	
		public String getRemotePath() {
			return remotePath;
		}
		public void setRemotePath(String remotePath) {
			this.remotePath = remotePath;
		}
	
		public String getFilePath() {
			return filePath;
		}
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public boolean isDownloaded(){
			// Complete only when a positive total has been reached exactly: total 0 and finished 0
			// gives false, total 500 and finished 300 gives false, total 500 and finished 500
			// gives true.
			return this.getTotalSize()>0 && this.getFinishedSize()==this.getTotalSize();
		}
		
		public int getTotalSize() {
			return totalSize;
		}
		public void setTotalSize(int totalSize) {
			this.totalSize = totalSize;
		}
		
		public int getFinishedSize() {
			return finishedSize;
		}
		public void setFinishedSize(int finishedSize) {
			this.finishedSize = finishedSize;
		}
		/**
		 * The names the car screen's download rows read, as a section bean of the REST API
		 * names them: the programme, its time, its section number and id, its date as text.
		 */
		public String getProgramName() {
			return getName();
		}

		public String getDisplayTime() {
			return getTime();
		}

		/**
		 * Returns the same inherited time text as getDisplayTime.
		 */
		public String getAccessibilityTime() {
			return getTime();
		}

		public String getAccessibilityDate() {
			return getSectinDateStr();
		}

		public int getSectionNumber() {
			return getSequence();
		}

		public int getSectionId() {
			return getSid();
		}

		/**
		 * Downloads keep no image (the catalogue has none), so a row shows its placeholder.
		 */
		public String getThumbnail() {
			return null;
		}

		public String getSectinDateStr() {
			return sectinDateStr;
		}
		public void setSectinDateStr(String sectinDateStr) {
			this.sectinDateStr = sectinDateStr;
		}
	
}
