/*
 * Shows the account screen: login controls, plus registration controls when the settings allow
 * them, while no user token is stored, or a logout button and the user's email address once one
 * is. setButtons picks what is visible from UserSettings.hasUserToken. When a token exists but the
 * User has not arrived yet, it asks the shared FestivalClient for it, and responseReceived stores
 * the User and calls setButtons again. Login and registration are started for a result. Result
 * code 1 means a token was stored, so this screen passes 1 on to its caller, opens
 * MyFestivalActivity and closes itself.
 */
package nl.solrera.festivalapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.FestivalAppSettings;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.FestivalClientResponseHandler;
import nl.solrera.festivalapp.GoogleTracker;
import nl.solrera.festivalapp.UserSettings;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.User;

public class MyFestivalAccountActivity extends Activity implements FestivalClientResponseHandler {
	
	/**
	 * Read from ApplicationGlobals when the activity is constructed; when it is null, onCreate
	 * finishes before any view is looked up.
	 */
	private FestivalClient mClient = ApplicationGlobals.festivalClient;
	/**
	 * Stays null until a user response arrives; while it is null and a token exists, every
	 * setButtons call sends a new user request.
	 */
	private User mUser = null;
	
	private TextView mEmailAddressLabel = null;
	private Button mLoginButton = null;
	private Button mLogoutButton = null;
	private TextView mRegisterLabel = null;
	private Button mRegisterButton = null;
	/**
	 * Set by onPause so that onResume can tell a return from the background apart from the first
	 * resume after onCreate.
	 */
	private boolean mPaused = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		GoogleTracker.trackScreen(this, "MyFestivalAccount");
		
		if (mClient == null)
			finish();
		else {
		
			// Window features must be requested before setContentView adds content, or Android
			// throws, so these three calls keep this order.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.myfestival_account);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
			
			mEmailAddressLabel = (TextView) findViewById(R.id.myfestival_account_emailaddress_label);
			mLoginButton = (Button) findViewById(R.id.myfestival_account_login);
			mLogoutButton = (Button) findViewById(R.id.myfestival_account_logout);
			mRegisterLabel = (TextView) findViewById(R.id.myfestival_account_register_label);
			mRegisterButton = (Button) findViewById(R.id.myfestival_account_register_button);
			
			mLoginButton.setOnClickListener(mLoginClickListener);
			mLogoutButton.setOnClickListener(mLogoutClickListener);
			mRegisterButton.setOnClickListener(mRegisterClickListener);
			
			// Needs all five views found above; it also starts the user fetch when a token is
			// already stored.
			setButtons();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mClient.cancelRequests(this);
		mPaused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A user fetch that onPause cancelled before it arrived is sent again.
		if (mPaused && mUser == null)
			setButtons();
		mPaused = false;
	}

	private View.OnClickListener mLoginClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) {
		
			Intent myIntent = new Intent(MyFestivalAccountActivity.this, MyFestivalLoginActivity.class);
			MyFestivalAccountActivity.this.startActivityForResult(myIntent, 0);
		}
	};
	
	private View.OnClickListener mLogoutClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) {
		
			// With the token gone, setButtons below takes the logged-out branch and shows the
			// login and register controls again.
			UserSettings.clearUserToken(MyFestivalAccountActivity.this);
			mClient.clearCache();
			
			setButtons();
		}
	};
	
	private View.OnClickListener mRegisterClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) {
		
			Intent myIntent = new Intent(MyFestivalAccountActivity.this, MyFestivalRegisterActivity.class);
			MyFestivalAccountActivity.this.startActivityForResult(myIntent, 0);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		 // Login and register set result 1 after storing a token. Back navigation gives
		 // RESULT_CANCELED (0), which only refreshes the buttons.
		 if (resultCode == 1) {
			 setResult(1);
			 // The caller also receives 1 through setResult. This screen then opens the logged-in
			 // hub and finishes, so it is removed from the back stack.
			 Intent myIntent = new Intent(this, MyFestivalActivity.class);
			 startActivityForResult(myIntent, 0);
			 finish();
		 }
		 else {
			 setButtons();
		 }
	}
	
	/**
	 * Sets which controls are visible from the stored token. In the logged-in branch it either
	 * shows the cached email address or requests the User and waits for responseReceived to call
	 * it again.
	 */
	private void setButtons() {
		
		if (!UserSettings.hasUserToken(this)) {
			
			mLoginButton.setVisibility(View.VISIBLE);
			mLogoutButton.setVisibility(View.INVISIBLE);
			mEmailAddressLabel.setVisibility(View.INVISIBLE);
			if (FestivalAppSettings.myFestivalAllowRegistration(this)) {
				mRegisterLabel.setVisibility(View.VISIBLE);
				mRegisterButton.setVisibility(View.VISIBLE);
			}
			else {
				mRegisterLabel.setVisibility(View.INVISIBLE);
				mRegisterButton.setVisibility(View.INVISIBLE);
			}
		}
		else {
			
			mLoginButton.setVisibility(View.INVISIBLE);
			mLogoutButton.setVisibility(View.VISIBLE);
			mRegisterLabel.setVisibility(View.INVISIBLE);
			mRegisterButton.setVisibility(View.INVISIBLE);
			
			if (mUser != null) {
				mEmailAddressLabel.setText(mUser.emailAddress);
				mEmailAddressLabel.setVisibility(View.VISIBLE);
			}
			else {
				mEmailAddressLabel.setVisibility(View.INVISIBLE);
				// Asynchronous; the label stays hidden until responseReceived sets mUser and calls
				// setButtons again, which then takes the branch above.
				mClient.getUser(this);
			}
		}
	}

	@Override
	public void responseReceived(ServerResponse serverResponse) {
		// Responses of any other type are ignored.
		if (serverResponse.responseType == ServerResponse.ServerResponseType.ServerResponseTypeUser) {
			mUser = (User) serverResponse.item;
			setButtons();
		}
	}
	
}
