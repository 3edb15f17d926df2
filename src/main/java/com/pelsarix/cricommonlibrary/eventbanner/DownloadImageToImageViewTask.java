/*
 * Loads a bitmap from a URL into an ImageView, using a disk cache that every task shares.
 * onPreExecute checks the cache first. On a hit it shows the image and sets mCompleted, which
 * makes doInBackground skip the download and onPostExecute leave the view alone. On a miss it
 * blanks the view and shows the progress bar; doInBackground then downloads, decodes and caches
 * the image, and onPostExecute shows the result.
 */
package com.pelsarix.cricommonlibrary.eventbanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelsarix.cricommonlibrary.image.util.ImageCache;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageToImageViewTask extends AsyncTask<Void, Void, Bitmap> {

	private final static String TAG = "DownloadImageToImageViewTask";
	/**
	 * One static cache for all instances, built lazily from the application context and TAG,
	 * either by the constructor or by clearImageCache.
	 */
	private static ImageCache mImageCache;
	String sUrl;
	ProgressBar pbLoading;
	ImageView iv;
	/**
	 * Set only by onPreExecute on a cache hit; doInBackground and onPostExecute read it to skip
	 * their work.
	 */
	boolean mCompleted = false;
	
	public DownloadImageToImageViewTask(ImageView iv, String sUrl, ProgressBar pbLoading) {
		Log.d(TAG, "create");
		this.iv = iv;
		this.sUrl = sUrl;
		this.pbLoading = pbLoading;
		if (mImageCache == null) {
			mImageCache = new ImageCache(AppUtils.getApplicationContext(), TAG);
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Log.d(TAG, "doInBackground");
		Bitmap b = null;
		// skip the download when the disk cache already served the image
		if (!mCompleted) {
			InputStream is = null;
			try {
				is = new URL(sUrl).openStream();
				b = BitmapFactory.decodeStream(is);
				if (b != null) {
					Log.d(TAG, "doInBackground; save disk cache; sUrl=" + sUrl);
					mImageCache.addBitmapToCache(sUrl, b);
				}
			}  catch (OutOfMemoryError e) {
				Log.e(TAG, "doInBackground OutOfMemoryError; sUrl=" + sUrl + ", " + e.toString());
				System.gc();
			} catch (Exception e) {
				Log.e(TAG, "doInBackground Exception; sUrl=" + sUrl + ", " + e.toString());
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Log.w(TAG, "doInBackground close failed; sUrl=" + sUrl + ", " + e.toString());
					}
				}
			}
			if (b != null) {
				Log.d(TAG, "doInBackground success; sUrl=" + sUrl);
			} else {
				Log.w(TAG, "doInBackground fail; sUrl=" + sUrl);
			}
		}
		return b;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Bitmap b = null;
		try {
			b = mImageCache.getBitmapFromDiskCache(sUrl);
		} catch(OutOfMemoryError e) {
			Log.e(TAG, "onPreExecute OutOfMemoryError; " + e.toString());
			System.gc();
		}
		if (b != null) {
			Log.d(TAG, "onPreExecute success; getBitmapFromDiskCache; sUrl=" + sUrl);
			if (pbLoading != null) {
				pbLoading.setVisibility(View.GONE);
			}
			iv.setImageBitmap(b);
			mCompleted = true;
		} else {
			Log.w(TAG, "onPreExecute fail; getBitmapFromDiskCache; sUrl=" + sUrl);
			// Clears whatever image the view held, so that image is not shown while the download
			// runs.
			iv.setImageBitmap(null);
			iv.setBackgroundColor(Color.rgb(255, 255, 255));
			if (pbLoading != null) {
				pbLoading.setVisibility(View.VISIBLE);
			}
		}
	}
	
    @Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (!mCompleted) {
			// Set even when result is null, which leaves the view empty; in that case the progress
			// bar stays visible.
			iv.setImageBitmap(result);
			if (result != null && pbLoading != null ) {
				pbLoading.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * EventBannerManager calls this when the banner data version changes, so images stored under
	 * the same URLs are downloaded again.
	 */
	public static void clearImageCache() {
    	Log.i(TAG, "clearImageCache");
    	if (mImageCache == null) {
			mImageCache = new ImageCache(AppUtils.getApplicationContext(), TAG);
		}
    	mImageCache.clearCaches();
    }
}
