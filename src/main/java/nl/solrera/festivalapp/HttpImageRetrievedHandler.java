/*
 * Callback pair for one image retrieve; unless it is cancelled, exactly one of the two runs, on
 * the main thread.
 */
package nl.solrera.festivalapp;

import android.graphics.Bitmap;

/**
 * Receives the result of an HttpImageRetrieveThread on the main thread.
 */
public interface HttpImageRetrievedHandler {

	void ImageRetrieved(Bitmap image);

	void ImageRetrieveFailed();
}
