/*
 * Stand-in for com.facebook.android.FacebookError (the old Facebook SDK, not served as a jar): the
 * argument of Facebook.DialogListener.onFacebookError.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	/**
	 * Only a message is kept here; the SDK's FacebookError also has forms that carry an error type
	 * and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
