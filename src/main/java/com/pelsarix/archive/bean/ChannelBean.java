/*
 * Holds the ten fields of one live channel as plain state, each with a getter and setter that
 * store exactly what they are given. No field is checked or derived here, so an unset int reads as
 * 0 and an unset string as null.
 */
package com.pelsarix.archive.bean;

/**
 * A live channel as the channel list (channel.xml) describes it and the channel table stores it.
 */
public class ChannelBean {

	/**
	 * id and key are separate fields. Nothing here ties one to the other or keeps either unique.
	 */
	private int id;
	private int type;
	private String key;
	private String name;
	private String remotePath;
	private String iconFile;
	private int order;
	private String random;
	/**
	 * Only setRetryCount changes this value. Nothing here bounds, increments or resets it.
	 */
	private int retryCount;
	private String streamServer;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public String getIconFile() {
		return iconFile;
	}

	public void setIconFile(String iconFile) {
		this.iconFile = iconFile;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getRandom() {
		return random;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public String getStreamServer() {
		return streamServer;
	}

	public void setStreamServer(String streamServer) {
		this.streamServer = streamServer;
	}
}
