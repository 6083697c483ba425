/*
 * Opens a coordinate in an app that handles geo: URIs, so "52.0,4.0" becomes "geo:52.0,4.0?z=20".
 * If starting the activity throws, for example when no app handles the URI, an alert is shown
 * instead.
 */
package nl.solrera.festivalapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import nl.solrera.IFFR2015.R;

public abstract class MapUtils {
	
	public static void showOnMap(Context context, String coordinate) {
	    // open location of this item on maps activity
		try {
			String uri = "geo:"+coordinate;
			uri += "?z=20"; // set zoom to street level
			context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
								  			  Uri.parse(uri)));
		} catch (Exception e) {
			AlertDialog failedAlert = new AlertDialog.Builder(context).create();
			failedAlert.setTitle(R.string.map_failed_title);
			failedAlert.setMessage(context.getText(R.string.map_failed));
			failedAlert.show();
		}
	}

}
