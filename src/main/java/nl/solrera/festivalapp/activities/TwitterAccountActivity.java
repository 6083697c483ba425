/*
 * Links a Twitter account through twitter4j's OAuth PIN flow and shows whether one is linked.
 * Login fetches a request token in the background and opens its authorization page in another app.
 * It also sets a flag, so that on return onResume asks for the PIN and trades it for an access
 * token. The token and secret are stored in UserSettings, and setButtons reloads them and asks for
 * the screen name to choose between the login and logout views. Logout deletes the stored pair and
 * replaces the client.
 */
package nl.solrera.festivalapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.UserSettings;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterAccountActivity extends Activity  {
	private Twitter mTwitter = null;
	private TwitterFactory mTwitterFactory = null;
	/**
	 * Held from the login click until the PIN exchange, which needs this same request token.
	 */
	private RequestToken mRequestToken = null;
	private Button mLoginButton = null;
	private Button mLogoutButton = null;
	/**
	 * Set as soon as login is clicked, before the token is fetched, so the next onResume shows the
	 * PIN dialog even if that fetch failed.
	 */
	private Boolean mWaitingForAuthorization = false;
	private TextView mAccountLabel = null;
	
	private View.OnClickListener mLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mWaitingForAuthorization = true;

			AsyncTask<Object, Object, RequestToken> mOAuthRequestTokenUpdate = new AsyncTask<Object, Object, RequestToken>() {

				@Override
				protected RequestToken doInBackground(Object... params) {
					RequestToken returnValue = null;
					try {
						// The network call runs off the main thread. Any failure yields null, and
						// then no browser is opened.
						returnValue = mTwitter.getOAuthRequestToken();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return returnValue;
				}

				@Override
				protected void onPostExecute(RequestToken result) {
					if (result != null) {
						mRequestToken = result;
						// Opening the page pauses this activity, and returning to it runs
						// onResume, where the PIN is asked for.
						Uri uri = Uri.parse(mRequestToken.getAuthorizationURL());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}
			};
			mOAuthRequestTokenUpdate.execute(new Object());
		}
	};
	
	private View.OnClickListener mLogoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			deleteAccessToken();
			mTwitter.shutdown();
			// A fresh client, so a later login does not reuse the one just shut down.
			initTwitter();
			
			setButtons();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.twitter_account);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		
		mLoginButton = (Button)findViewById(R.id.twitter_account_login);
		mLogoutButton = (Button)findViewById(R.id.twitter_account_logout);

		mLoginButton.setOnClickListener(mLoginClickListener);
		mLogoutButton.setOnClickListener(mLogoutClickListener);
		
		mAccountLabel = (TextView)findViewById(R.id.twitter_account_label);

		mTwitterFactory = new TwitterFactory();
		initTwitter();
		setButtons();
	}

	protected void onResume() {
		super.onResume();
		if (mWaitingForAuthorization) {
			// Cleared at once, so each login shows the PIN dialog only once.
			mWaitingForAuthorization = false;
			final EditText input = new EditText(this);
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle(getString(R.string.twitter_pin_title));
			alert.setMessage(getString(R.string.twitter_pin_text));
			alert.setView(input);
			alert.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = input.getText().toString().trim();
					
					AsyncTask<String, Object, AccessToken> mAccessTokenUpdate = new AsyncTask<String, Object, AccessToken>() {
						@Override
						protected AccessToken doInBackground(String... params) {
							AccessToken returnValue = null;
							try {
								String pin = params[0];
								// An empty PIN asks for the access token without a verifier. Any
								// other PIN is passed on as the verifier.
								if ((pin == null) || (pin.length() == 0)) {
									returnValue = mTwitter.getOAuthAccessToken(mRequestToken);
								}
								else {
									returnValue = mTwitter.getOAuthAccessToken(mRequestToken, pin);
								}
							} catch (TwitterException te) {
								// A 401 shows an error and gives the activity a new client. Other
								// errors are only logged. Either way the result is null, and the
								// buttons stay as they were.
								if (te.getStatusCode() == 401) {
									// Dialogs must be created on the UI thread
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											alert(getText(R.string.twitter_authorization_error).toString());
										}
									});
									initTwitter();
								} else {
									te.printStackTrace();
								}
							} 
							return returnValue;
						}
						
						@Override
						protected void onPostExecute(AccessToken result) {
							if (result != null) { 
								saveAccessToken(result);
								setButtons();
							}
						}
					};
					
					mAccessTokenUpdate.execute(new String[] {value});
				}
			});
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.cancel),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancelling the PIN dialog closes the whole activity.
					finish();
				}
			});
			alert.show();
		}
	}

	private void alert(String message) {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(getText(R.string.twitter_error_title));
		alert.setMessage(message);
		alert.show();
	}

	/**
	 * Builds a new client from the factory with the consumer key and secret from resources. It
	 * runs on create, after logout and after a 401.
	 */
	private void initTwitter() {
		// Consumer key and secret
		mTwitter = mTwitterFactory.getInstance();
		mTwitter.setOAuthConsumer(getString(R.string.setting_twitter_consumer_key), getString(R.string.setting_twitter_consumer_secret));
	}

	private void setButtons() {
		AccessToken accessToken = loadAccessToken();
		// The stored token is null when none is saved. An IllegalStateException from setting it is
		// ignored, and the client keeps its current state.
		try {
			mTwitter.setOAuthAccessToken(accessToken);
		}
		catch (IllegalStateException ex) {
		}
		
		try {
			AsyncTask<Object, Object, String> mGetAccount = new AsyncTask<Object, Object, String>() {

				@Override
				protected String doInBackground(Object... params) {
					String returnValue = null;
					try {
						// The screen name can only be read with a usable token. A failure gives
						// null, which shows the logged-out buttons.
						returnValue = mTwitter.getScreenName();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					return returnValue;
				}

				@Override
				protected void onPostExecute(String result) {
					if (result != null) { 
						mLoginButton.setVisibility(View.INVISIBLE);
						mLogoutButton.setVisibility(View.VISIBLE);
						mAccountLabel.setVisibility(View.VISIBLE);
						
						mAccountLabel.setText(result);
					}
					else {
						mLoginButton.setVisibility(View.VISIBLE);
						mLogoutButton.setVisibility(View.INVISIBLE);
						mAccountLabel.setVisibility(View.INVISIBLE);
					}
				}
			};
			mGetAccount.execute(new Object());
		}
		catch (Exception ex) {
			ex.printStackTrace();
			
			mLoginButton.setVisibility(View.VISIBLE);
			mLogoutButton.setVisibility(View.INVISIBLE);
			mAccountLabel.setVisibility(View.INVISIBLE);
		}
	}

	private void deleteAccessToken() {
		UserSettings.deleteSetting(UserSettings.Setting.TwitterSecret, this);
		UserSettings.deleteSetting(UserSettings.Setting.TwitterToken, this);
	}

	private AccessToken loadAccessToken() {
		String token = UserSettings.getSetting(UserSettings.Setting.TwitterToken, this);
		String tokenSecret = UserSettings.getSetting(UserSettings.Setting.TwitterSecret, this);

		AccessToken returnValue = null;
		try {
			// The token is built only when both strings are non-empty. A null setting throws here,
			// and the empty catch leaves the result null.
			if ((token.length() > 0) && (tokenSecret.length() > 0)) {
				returnValue = new AccessToken(token, tokenSecret);
			}
		} catch (Exception ex) {

		}

		return returnValue;
	}

	private void saveAccessToken(AccessToken accessToken) {
		String token = "";
		String secret = "";
		// A null token stores empty strings, which loadAccessToken reads back as no token.
		if (accessToken != null) {
			token = accessToken.getToken();
			secret = accessToken.getTokenSecret();
		}

		UserSettings.saveSetting(UserSettings.Setting.TwitterToken, token, this);
		UserSettings.saveSetting(UserSettings.Setting.TwitterSecret, secret, this);
	}
}
