/*
 * Stand-in for com.facebook.android.Util (the old Facebook SDK, not served as a jar): only
 * showAlert, which the app calls to show an alert with a title and a message.
 */
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;

public final class Util {

	public static void showAlert(Context context, String title, String text) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(text);
		alertBuilder.create().show();
	}
}
