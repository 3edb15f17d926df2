/*
 * Resolves the clips folder under the app's private files directory, creating it when needed, and
 * opens output streams. Both getFileOutSteam overloads return null instead of throwing when the
 * file cannot be opened.
 */
package com.pelsarix.archive.util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileUtil {

	private static final String dirName = "/clips";

	public static String getRootDirectory(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * mkdir runs on every call and its result is ignored, so an existing folder is fine, and
	 * callers get the path even if creation fails.
	 */
	public static File getClipsDirectory(Context context) {
		File dir = new File(context.getFilesDir()+ dirName);
		dir.mkdir();
		return dir;
	}
	
	public static long getFreeSpace(Context context) {
		return getClipsDirectory(context).getFreeSpace();
	}

	public static String getClipsRootDirectoryString(Context context) {
		return getClipsDirectory(context).getAbsolutePath();
	}

	public static File[] getClipFileList(Context context) {
		return getClipsDirectory(context).listFiles();
	}

	/**
	 * The url argument is used as a child name inside the clips folder.
	 */
	public static File getFile(Context context,String url) {
		return new File(getClipsDirectory(context), url);
	}
	public static boolean deleteFile(Context context,String path) {
		// A null path returns false without touching the file system.
		return path == null ? false : new File(path).delete();
	}
	
	public static FileOutputStream getFileOutSteam(Context context, String fileKey, int privateMode) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(fileKey, privateMode);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fos;
	}

	public static FileOutputStream getFileOutSteam(Context context, File file, Boolean append) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file, append);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fos;
	}
}
