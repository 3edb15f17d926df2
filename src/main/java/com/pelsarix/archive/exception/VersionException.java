/*
 * Checked exception carrying only a message about a version problem.
 */
package com.pelsarix.archive.exception;

/**
 * 版本异常。
 */
public class VersionException extends Exception {

	private static final long serialVersionUID = 1L;

	public VersionException(String ex) {
		super(ex);
	}
}
