/*
 * Stand-in for com.google.android.maps.MapView (Google Maps v1, not served as a jar), written from
 * the app's calls. No map is rendered: the view draws nothing and keeps its centre, zoom, span,
 * zoom-controls flag and overlays. tap(point) stands for a user's tap on the marker at that point:
 * it hands the tap to the top-most ItemizedOverlay holding an item at exactly that point, which
 * gets onTap(index).
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private boolean mBuiltInZoomControls = false;

	// Set by MapController.
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoomLevel = 1;
	int mLatitudeSpan = 0;
	int mLongitudeSpan = 0;

	public MapView(Context context, AttributeSet attrs) {
		// Needs no API key or MapActivity context here, while the library's MapView throws when it
		// is not created inside a MapActivity.
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}

	public boolean getBuiltInZoomControls() {
		return mBuiltInZoomControls;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	/** Last span passed to zoomToSpan, in microdegrees. */
	public int getLatitudeSpan() {
		return mLatitudeSpan;
	}

	public int getLongitudeSpan() {
		return mLongitudeSpan;
	}

	/** A user's tap on the marker at point; true when an overlay handled it. */
	public boolean tap(GeoPoint point) {
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			Overlay overlay = mOverlays.get(i);
			if (overlay instanceof ItemizedOverlay && ((ItemizedOverlay<?>) overlay).tap(point)) {
				return true;
			}
		}
		return false;
	}
}
