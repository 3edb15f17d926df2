package com.pelsarix.archive.bean;

import java.util.ArrayList;

/**
 * The server's answer to a checkout: a result code (100 allows play) and the clip URLs, with
 * HD URLs where the membership has them.
 */
public class AuthenResult {

	private int resultCode;
	private ArrayList<String> URLs;
	private ArrayList<String> hdURLs;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public ArrayList<String> getURLs() {
		return URLs;
	}

	public void setURLs(ArrayList<String> URLs) {
		this.URLs = URLs;
	}

	public ArrayList<String> getHdURLs() {
		return hdURLs;
	}

	public void setHdURLs(ArrayList<String> hdURLs) {
		this.hdURLs = hdURLs;
	}
}
