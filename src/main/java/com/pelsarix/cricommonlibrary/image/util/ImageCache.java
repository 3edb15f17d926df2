package com.pelsarix.cricommonlibrary.image.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelsarix.cricommonlibrary.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk cache of bitmaps in a folder under the app's cache dir. Each bitmap is stored as PNG in a
 * file named by the MD5 hex of its key.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";
	private final File mCacheDir;

	public ImageCache(Context context, String uniqueName) {
		mCacheDir = new File(context.getCacheDir(), uniqueName);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
			Log.e(TAG, "addBitmapToCache; cannot create " + mCacheDir);
			return;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(getCacheFile(key));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "addBitmapToCache IOException; key=" + key + ", " + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "addBitmapToCache close IOException; " + e.toString());
				}
			}
		}
	}

	/**
	 * Returns null when the key has no cached file.
	 */
	public Bitmap getBitmapFromDiskCache(String key) {
		if (key == null) {
			return null;
		}
		File file = getCacheFile(key);
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public void clearCaches() {
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.delete()) {
					Log.w(TAG, "clearCaches; cannot delete " + file);
				}
			}
		}
	}

	private File getCacheFile(String key) {
		return new File(mCacheDir, hashKey(key));
	}

	private static String hashKey(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// MD5 is always present; fall back to the hash code anyway
			return String.valueOf(key.hashCode());
		}
	}
}
