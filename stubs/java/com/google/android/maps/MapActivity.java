/*
 * Stand-in for com.google.android.maps.MapActivity (Google Maps v1, not served as a jar), written
 * from the app's calls: a plain Activity whose subclasses say whether they show a route.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
