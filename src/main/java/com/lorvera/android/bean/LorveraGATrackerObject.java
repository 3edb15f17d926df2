/*
 * Holds one event's category, action and label. They are set once in the constructor and only read
 * afterwards; the class has no setters.
 */
package com.lorvera.android.bean;

/**
 * One tracking event queued by LorveraGATracker.
 */
public class LorveraGATrackerObject {

	private String category;
	private String action;
	private String label;

	public LorveraGATrackerObject(String category, String action, String label) {
		this.category = category;
		this.action = action;
		this.label = label;
	}

	public String getCategory() {
		return category;
	}

	public String getAction() {
		return action;
	}

	public String getLabel() {
		return label;
	}
}
