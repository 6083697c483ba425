/*
 * Collects a new account's email address, password and screen name, each email and password
 * entered twice. It checks them in order and stops at the first failure, showing one alert for it;
 * when all pass, it calls FestivalClient.register with this activity as handler. An account
 * response is handled as after login: its token, user id and badge go to UserSettings, the client
 * cache is cleared, and the activity finishes with result code 1, which tells
 * MyFestivalAccountActivity an account is now active. onPause cancels this handler's pending
 * requests.
 */
package nl.solrera.festivalapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.FestivalClientResponseHandler;
import nl.solrera.festivalapp.GoogleTracker;
import nl.solrera.festivalapp.UserSettings;
import nl.solrera.festivalapp.festivalobjects.AccountToken;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;

public class MyFestivalRegisterActivity extends Activity implements FestivalClientResponseHandler {

	private FestivalClient mClient = ApplicationGlobals.festivalClient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		GoogleTracker.trackScreen(this, "MyFestivalRegister");
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.myfestival_register);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

		mEmailAddress = (EditText) findViewById(R.id.MyFestivalRegister_EmailAddress);
		mEmailAddressRepeat = (EditText) findViewById(R.id.MyFestivalRegister_EmailAddressRepeat);
		mPassword = (EditText) findViewById(R.id.MyFestivalRegister_Password);
		mPasswordRepeat = (EditText) findViewById(R.id.MyFestivalRegister_PasswordRepeat);
		mScreenName = (EditText) findViewById(R.id.MyFestivalRegister_ScreenName);
		mRegisterButton = (Button) findViewById(R.id.MyFestivalRegister_RegisterButton);
		mRegisterButton.setOnClickListener(mRegisterClickListener);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mClient.cancelRequests(this);
	}
	
	EditText mEmailAddress = null;
	EditText mEmailAddressRepeat = null;
	EditText mPassword = null;
	EditText mPasswordRepeat = null;
	EditText mScreenName = null;
	Button mRegisterButton = null;
	
	private View.OnClickListener mRegisterClickListener = new View.OnClickListener()
	{
		public void onClick(View arg0) {

			String alert = null;
			String emailAddress = null;
			String password = null;
			String screenName = null;
			
			if (mEmailAddress.getText().toString() == null || mEmailAddress.getText().toString().length() <= 0 ||
				mEmailAddress.getText().toString().equals(mEmailAddressRepeat.getText().toString()) == false) {
				alert = getString(R.string.myfestival_register_EmailAdressesDoNotMatch);
			}
			else {
				emailAddress = mEmailAddress.getText().toString();
				// Reached only after the email passed. The same rule applies here: it must be
				// non-empty and exactly equal to the repeat field.
				if (mPassword.getText().toString() == null || mPassword.getText().toString().length() <= 0 ||
					mPassword.getText().toString().equals(mPasswordRepeat.getText().toString()) == false) {
					alert = getString(R.string.myfestival_register_PasswordsDoNotMatch);
				}
				else {
					password = mPassword.getText().toString();
					// The screen name is checked last and only for being non-empty; it has no
					// repeat field.
					if (mScreenName.getText().toString() == null || mScreenName.getText().toString().length() <= 0) {
						alert = getString(R.string.myfestival_register_EnterScreenName);
					}
					else {
						screenName = mScreenName.getText().toString();
					}
				}
			}
			
			// When no alert was set, all three values were assigned on the way down the nested
			// checks, so none is null here.
			if (alert == null)
				mClient.register(emailAddress, password, screenName, MyFestivalRegisterActivity.this);
			else {
				// One dialog shows the first failing check; its single OK button only dismisses
				// it, and the entered text stays in place.
				AlertDialog alertDialog = new AlertDialog.Builder(MyFestivalRegisterActivity.this).create();
				alertDialog.setMessage(alert);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
					new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); } 
				});
				alertDialog.show();
			}
		}
	};
	
	@Override
	public void responseReceived(ServerResponse serverResponse) {
		if (serverResponse.responseType == ServerResponse.ServerResponseType.ServerResponseTypeAccount) {
			AccountToken accountToken = (AccountToken) serverResponse.item;
			// Storing the token makes UserSettings.hasUserToken true for the other screens, such
			// as MyFestivalActivity.onResume.
			UserSettings.storeUserToken(accountToken.token, accountToken.userId, accountToken.badge, this);
			mClient.clearCache();
			// Result 1 makes MyFestivalAccountActivity open the logged-in hub and close.
			setResult(1);
			finish();
		}
	}
	
}
