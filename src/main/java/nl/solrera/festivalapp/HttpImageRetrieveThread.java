/*
 * Downloads and decodes one image when run, then posts the outcome to the main looper, where the
 * handler gets either the bitmap or a failure call. Cancel is checked before the download and
 * again on the main thread. A retrieve cancelled during its download therefore delivers nothing.
 */
package nl.solrera.festivalapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one image; run by HttpImageRetrieveQueue on its worker thread. The bitmap, or the
 * failure, goes to the handler on the main thread unless the retrieve was cancelled.
 */
public class HttpImageRetrieveThread implements Runnable {

	public String key;
	private String mUrl;
	private HttpImageRetrievedHandler mHandler;
	/**
	 * Volatile because cancel is called from other threads while the worker and the main thread
	 * read it.
	 */
	private volatile boolean mCancelled = false;

	public HttpImageRetrieveThread(String key, String url, HttpImageRetrievedHandler handler) {
		this.key = key;
		this.mUrl = url;
		this.mHandler = handler;
	}

	public void cancel() {
		mCancelled = true;
	}

	@Override
	public void run() {
		if (mCancelled)
			return;

		Bitmap image = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			InputStream is = connection.getInputStream();
			try {
				// A body that does not decode gives null, which is reported as a failure, just
				// like an I/O error.
				image = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			image = null;
		}

		final Bitmap result = image;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCancelled)
					return;
				if (result != null)
					mHandler.ImageRetrieved(result);
				else
					mHandler.ImageRetrieveFailed();
			}
		});
	}
}
