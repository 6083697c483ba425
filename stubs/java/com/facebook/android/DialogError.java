/*
 * Stand-in for com.facebook.android.DialogError (the old Facebook SDK, not served as a jar): the
 * argument of Facebook.DialogListener.onError.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	/**
	 * Only a message is kept here; the SDK's DialogError also takes an error code and the failing
	 * URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
