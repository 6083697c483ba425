/*
 * Stand-in for com.google.android.maps.MapController (Google Maps v1, not served as a jar), written
 * from the app's calls. It only keeps centre, zoom and span on its MapView (read them there with
 * getMapCenter(), getZoomLevel(), getLatitudeSpan(), getLongitudeSpan()); animateTo moves at once.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
	}

	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
	}

	public void setZoom(int zoomLevel) {
		mMapView.mZoomLevel = zoomLevel;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		// Leaves the zoom level alone here; the library zooms to fit the span.
		mMapView.mLatitudeSpan = latSpanE6;
		mMapView.mLongitudeSpan = lonSpanE6;
	}
}
