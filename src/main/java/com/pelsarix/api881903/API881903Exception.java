/*
 * Holds a server error's type and numeric code with the message, and maps the code to a string
 * resource id for display; the one-argument constructor leaves both code and message id at zero.
 */
package com.pelsarix.api881903;

import com.pelsarix.archive.R;

public class API881903Exception extends Exception {
	
	private static final long serialVersionUID = 1L;
	private int mErrorCode = 0;
	private int mErrorMsgID;
	private String mErrorType;

	public API881903Exception(String msg) {
		super(msg);
	}
	
	public API881903Exception(String msg, String type, int code) {
		super(msg);
		mErrorType = type;
		mErrorCode = code;
		mErrorMsgID = errorMsgWithCode(code);
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	public int getErrorMsgID() {
		return mErrorMsgID;
	}
	
	public String getErrorType() {
		return mErrorType;
	}
	
	/**
	 * Several codes share one message: 200, 206 and 301 give login_error_msg_4, 201 and 205 give
	 * msg_2, 208 gives msg_3, and any other code, zero included, falls to msg_1.
	 */
	public static int errorMsgWithCode(int aCode){
		int errorMsgID = 0;
		switch (aCode) {
		case 200:
		case 206:
		case 301:
			errorMsgID = R.string.login_error_msg_4;
			break;
		case 201:
		case 205:
			errorMsgID = R.string.login_error_msg_2;
			break;
		case 208:
			errorMsgID = R.string.login_error_msg_3;
			break;
		default:
			errorMsgID = R.string.login_error_msg_1;
			break;
		}
		return errorMsgID;
	} 

}
