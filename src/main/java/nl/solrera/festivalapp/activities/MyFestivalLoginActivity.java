/*
 * Collects an email address and password, checks that neither is empty, and then either shows an
 * alert for the first missing field or calls FestivalClient.login with this activity as handler.
 * When an account response arrives, its token, user id and badge are stored in UserSettings, the
 * client cache is cleared, and the activity finishes with result code 1, which
 * MyFestivalAccountActivity reads as success. onPause cancels this handler's pending requests.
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

public class MyFestivalLoginActivity extends Activity  implements FestivalClientResponseHandler {

	private FestivalClient mClient = ApplicationGlobals.festivalClient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		GoogleTracker.trackScreen(this, "MyFestivalLogin");
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.myfestival_login);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

		mEmailAddress = (EditText) findViewById(R.id.MyFestivalLogin_EmailAddress);
		mPassword = (EditText) findViewById(R.id.MyFestivalLogin_Password);
		mLoginButton = (Button) findViewById(R.id.MyFestivalLogin_LoginButton);
		mLoginButton.setOnClickListener(mLoginClickListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mClient.cancelRequests(this);
	}

	EditText mEmailAddress = null;
	EditText mPassword = null;
	Button mLoginButton = null;

	private View.OnClickListener mLoginClickListener = new View.OnClickListener()
	{
		public void onClick(View arg0) {
			
			String alert = null;
			String emailAddress = null;
			String password = null;
			
			// Email is checked before password, so if both are empty only the email alert appears.
			// The text is not trimmed, so a single space counts as entered.
			if (mEmailAddress.getText().toString() == null || mEmailAddress.getText().toString().length() <= 0) {
				alert = getString(R.string.myfestival_register_EnterEmailAddress);
			}
			else if (mPassword.getText().toString() == null || mPassword.getText().toString().length() <= 0) {
				alert = getString(R.string.myfestival_register_EnterPassword);
			}
			else {
				emailAddress = mEmailAddress.getText().toString();
				password = mPassword.getText().toString();
			}
		
			// emailAddress and password are non-null only when no alert was set, so both are
			// filled when login is called.
			if (alert == null)
				mClient.login(emailAddress, password, MyFestivalLoginActivity.this);
			else {
				AlertDialog alertDialog = new AlertDialog.Builder(MyFestivalLoginActivity.this).create();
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
			// The item is cast to AccountToken only after the type check above; other response
			// types are ignored.
			AccountToken accountToken = (AccountToken) serverResponse.item;
			UserSettings.storeUserToken(accountToken.token, accountToken.userId, accountToken.badge, this);
			// Cached client data is dropped once the stored account changes.
			mClient.clearCache();
			// Result 1 is the value MyFestivalAccountActivity.onActivityResult tests for.
			setResult(1);
			finish();
		}
	}
	
}
