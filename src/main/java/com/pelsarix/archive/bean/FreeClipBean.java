/*
 * Holds one free clip's id, programme name, clip name, length, URL, display order and programme
 * date as plain fields. The only derived value is the display date, which is formatted from
 * programDate through DateUtil.
 */
package com.pelsarix.archive.bean;

import com.pelsarix.archive.util.DateUtil;

import java.util.Date;

/**
 * A clip that anyone may play.
 */
public class FreeClipBean {

	private int id;
	private String programName;
	private String name;
	/**
	 * The length is stored as the text it was given and is never parsed into a number here.
	 */
	private String length;
	private String itemURL;
	private int displayOrder;
	/**
	 * Kept as a Date rather than text; only getDisplayDate turns it into a string.
	 */
	private Date programDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getItemURL() {
		return itemURL;
	}

	public void setItemURL(String itemURL) {
		this.itemURL = itemURL;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public Date getProgramDate() {
		return programDate;
	}

	public void setProgramDate(Date programDate) {
		this.programDate = programDate;
	}

	/**
	 * The date as the lists show it, e.g. 2024-03-01.
	 */
	public String getDisplayDate() {
		// A null programDate returns null without calling DateUtil, so any caller that shows the
		// date must allow for null.
		return programDate == null ? null : DateUtil.FormatDateForDisplay(programDate);
	}
}
