/*
 * Holds one category's id, name, introduction and sequence as plain fields, each read and set
 * through a getter and setter pair that stores exactly what it is given, with no checks or derived
 * values.
 */
package com.pelsarix.archive.bean;

/**
 * A catalogue category.
 */
public class CategoryBean {

	private int cid;
	private String name;
	private String introduction;
	private int sequence;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
}
