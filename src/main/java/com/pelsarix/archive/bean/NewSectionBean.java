package com.pelsarix.archive.bean;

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
