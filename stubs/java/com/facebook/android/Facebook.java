/*
 * Stand-in for com.facebook.android.Facebook (the old Facebook SDK, not served as a jar), written
 * from the app's calls. No sign-in service or Graph server is here: authorize completes at once
 * with a new token valid for one hour; the session is valid while a token is set and its expiry
 * is 0 or still ahead, until logout; dialog completes at once with its parameters plus a post_id
 * (and logs them under the tag "Facebook"); request fails with an IOException.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class Facebook {

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;
	private static int sCount = 0;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void authorize(Activity activity, DialogListener listener) {
		sCount++;
		mAccessToken = "token-" + mAppId + "-" + sCount;
		mAccessExpires = System.currentTimeMillis() + 3600 * 1000L;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", "3600");
		listener.onComplete(values);
	}

	/**
	 * Does nothing here; in the SDK it passes the sign-in activity's result on to the listener.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Log.i("Facebook", "dialog " + action + " " + parameters);
		Bundle values = new Bundle(parameters);
		sCount++;
		values.putString("post_id", "post-" + sCount);
		listener.onComplete(values);
	}

	public String request(String graphPath) throws IOException {
		throw new IOException("No Graph server for " + graphPath);
	}

	public void logout(Context context) {
		// Only the token and expiry are cleared here; the SDK's logout also clears web cookies and
		// expires the session on the server.
		mAccessToken = null;
		mAccessExpires = 0;
	}

	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
