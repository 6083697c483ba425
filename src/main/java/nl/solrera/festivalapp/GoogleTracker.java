/*
 * Logs one info line per screen view under the GoogleTracker tag, naming the screen and the
 * tracking id that FestivalAppSettings gives for the context; nothing else is done with it.
 */
package nl.solrera.festivalapp;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics screen tracker: no analytics SDK is available, so a screen view is
 * recorded in the log (with the tracking id it is for) instead of being sent to analytics.
 */
public class GoogleTracker {

	public static void trackScreen(Context context, String screenName) {
		Log.i("GoogleTracker", String.format("screen view \"%s\" for %s", screenName, FestivalAppSettings.googleTrackingId(context)));
	}
}
