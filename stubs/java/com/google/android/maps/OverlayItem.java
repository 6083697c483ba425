/*
 * Stand-in for com.google.android.maps.OverlayItem (Google Maps v1, not served as a jar), written
 * from the app's calls: a marker's point, title and snippet.
 */
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint mPoint;
	private final String mTitle;
	private final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
