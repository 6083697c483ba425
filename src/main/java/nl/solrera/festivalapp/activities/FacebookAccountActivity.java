/*
 * Lets the user sign in to or out of Facebook and shows the signed-in account name. onCreate
 * restores any token saved in UserSettings into the Facebook object, then setButtons shows either
 * the login or the logout button from the session state. A successful login saves the new token
 * and refreshes the buttons. Logout drops the session, deletes the saved token and closes the
 * screen. onActivityResult must pass results to the Facebook object so that a login started from
 * this screen can finish.
 */
package nl.solrera.festivalapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.UserSettings;
import nl.solrera.festivalapp.UserSettings.Setting;

import org.json.JSONObject;

public class FacebookAccountActivity extends Activity implements DialogListener {
	
	/**
	 * Built in onCreate from the app id resource and holds the session for this screen only; the
	 * saved settings are what carry a login over to other screens.
	 */
	private Facebook facebook = null;
	
	private Button mLoginButton = null;
	private Button mLogoutButton = null;
	private TextView mAccountLabel = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.facebook_account);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
			 
		mLoginButton = (Button) this.findViewById(R.id.facebook_account_login);
		mLogoutButton = (Button) this.findViewById(R.id.facebook_account_logout);
		mAccountLabel = (TextView) this.findViewById(R.id.facebook_accounts_label);
		
		mLoginButton.setOnClickListener(mLoginClickListener);
		mLogoutButton.setOnClickListener(mLogoutClickListener);
		facebook = new Facebook(getString(R.string.setting_facebook_appid));
		
		loadAccessToken();
		setButtons();
	}
	
	/**
	 * Without this forwarding, a login finished in another activity never reaches the listener
	 * passed to authorize in mLoginClickListener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		facebook.authorizeCallback(requestCode, resultCode, data); 
	} 

	
	/**
	 * Both keys are removed, so a later loadAccessToken finds no session to restore.
	 */
	private void clearAccessToken() {
    	UserSettings.deleteSetting(Setting.FacebookExpires, this);    	
    	UserSettings.deleteSetting(Setting.FacebookToken, this);
	}
	
	/**
	 * Read Facebook access token from the settings (and pass to the Facebook object).
	 */
	private void loadAccessToken() {
		// The expiry is parsed before either value is set, so if the stored expiry does not parse
		// as a long, the exception is swallowed and neither value reaches the Facebook object,
		// leaving the session invalid.
		try {
			String token = UserSettings.getSetting(Setting.FacebookToken, this);
			long expires = Long.parseLong(UserSettings.getSetting(Setting.FacebookExpires, this));        
			if(token != null) facebook.setAccessToken(token);
			// An expiry of 0 is not passed on, so the Facebook object keeps its own expiry value.
			if(expires != 0) facebook.setAccessExpires(expires);
		} 
		catch (Exception e) {}
	}
	
	/**
	 * Save Facebook access token to the settings.
	 */
	private void saveAccessToken() {
		
		// Token and expiry are stored as a pair, the expiry as a decimal string, in the form
		// loadAccessToken parses back.
		UserSettings.saveSetting(Setting.FacebookToken, facebook.getAccessToken(), this);
		UserSettings.saveSetting(Setting.FacebookExpires, Long.toString(facebook.getAccessExpires()), this);
	}
	
	/**
	 * Set the visibility states of the buttons and the account label.
	 */
	private void setButtons() {
		// With no valid session only the login button shows; the label stays hidden in both
		// branches until a name arrives.
		if(! facebook.isSessionValid()) {
			mLoginButton.setVisibility(View.VISIBLE);
			mLogoutButton.setVisibility(View.INVISIBLE);
			mAccountLabel.setVisibility(View.INVISIBLE);
		}
		else {
			mLoginButton.setVisibility(View.INVISIBLE);
			mLogoutButton.setVisibility(View.VISIBLE);
			mAccountLabel.setVisibility(View.INVISIBLE);
			// The profile request is a network call, so it runs off the UI thread; only
			// onPostExecute touches the views.
			new AsyncTask<Object, Object, String>() {
				protected String doInBackground(Object... Objects) {
					String name = null;
	        		try {
	        			// Any failure in the request or the JSON parsing leaves name null, and the
	        			// label then stays hidden.
	        			String jsonUser = facebook.request("me");
	        			JSONObject obj = new JSONObject(jsonUser);
	        			name = obj.getString("name");
	        		} catch (Exception e) { } 
	        		return name;
	        	}
	        	protected void onPostExecute(String name) {
	        		if(name != null) {
	        			mAccountLabel.setText(name);
	        			mAccountLabel.setVisibility(View.VISIBLE);
	        		}
	        	};
	        }.execute(new Object());
		}
	}
	
    private OnClickListener mLoginClickListener = new OnClickListener() {
        public void onClick(View v) {
        	facebook.authorize(FacebookAccountActivity.this, new DialogListener() {

        		@Override
        		public void onComplete(Bundle values) {
        			// Saving comes first so the stored token matches the session that setButtons
        			// then checks.
        			saveAccessToken();
        			setButtons();
        		}

        		@Override
        		public void onFacebookError(FacebookError error) {
        			Log.d("Facebook", "Facebook error on authorize.");        				
        		}

        		@Override
        		public void onError(DialogError e) {
        			Log.d("Facebook", "Error on authorize.");        				
        		}

        		@Override
        		public void onCancel() {
        			Log.d("Facebook", "Canceled.");        				
        		}
        	});
        }
    };
    
    private OnClickListener mLogoutClickListener = new OnClickListener() {
        public void onClick(View v) {
        	// A failing logout call is ignored, so the stored token is still cleared and the
        	// screen still closes.
        	try {
				facebook.logout(FacebookAccountActivity.this);
			} catch (Exception e) {}
        	clearAccessToken();
        	setButtons();
        	finish(); // Close after logging out.
        }
    };
    
	/**
	 * The activity's own DialogListener methods only log; the login flow reports through the
	 * anonymous listener in mLoginClickListener.
	 */
	@Override
	public void onComplete(Bundle values) {
		Log.d("FacebookAccount", "onComplete");		
	}

	@Override
	public void onFacebookError(FacebookError e) {
		Log.d("FacebookAccount", "onFacebookError");
	}

	@Override
	public void onError(DialogError e) {
		Log.d("FacebookAccount", "onError");
	}

	@Override
	public void onCancel() {
		Log.d("FacebookAccount", "onCancel");
	}
}
