/*
 * Posts a festival item or a calendar link to the user's Facebook wall and then closes. onCreate
 * restores any saved token and resolves what to share from the Key, Type and Url extras. If the
 * session is valid it posts at once; otherwise it starts a login whose success saves the token and
 * then posts. postToWall builds a message and link and opens the stream.publish dialog, and every
 * outcome of that dialog finishes the activity.
 */
package nl.solrera.festivalapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.UserSettings;
import nl.solrera.festivalapp.UserSettings.Setting;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.FilmEvent;
import nl.solrera.festivalapp.festivalobjects.News;

public class FacebookActivity extends Activity implements DialogListener {
	
	/**
	 * Read once from the global when the activity object is built.
	 */
	private FestivalClient mClient = ApplicationGlobals.festivalClient;

	private Facebook facebook = null;
	private FestivalItem mItem = null;
	private String mUrl = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
    	String facebookAppID = getString(R.string.setting_facebook_appid);
    	facebook = new Facebook(facebookAppID);
    	// The token must be restored before the session check below, or a saved login would always
    	// start a new authorization.
    	loadAccessToken();

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.facebook);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		
		String key = getIntent().getStringExtra("Key");
		String type = getIntent().getStringExtra("Type");
		// Callers must pass a Type extra. A type other than the three handled leaves both mItem
		// and mUrl null, so postToWall falls into its calendar branch with a null link.
		if(type.equals("FilmEvent"))
			mItem = mClient.filmEvents.itemWithKey(key);
    	else if(type.equals("News")) {
			mItem = mClient.news.itemWithKey(key);
    	}
    	else if(type.equals("Calendar")) {
    		// Calendar shares use no item; the link comes straight from the Url extra.
    		mItem = null;
    		mUrl = getIntent().getStringExtra("Url");
    	}
		
		if (facebook.isSessionValid()) {
			postToWall();
        }  
		else {
			// onComplete posts; a cancel or an error closes the screen.
			facebook.authorize(this, new DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					// The token is saved before posting, so FacebookAccountActivity and later
					// shares see this login.
					saveAccessToken();
					postToWall();
				}

				@Override
				public void onFacebookError(FacebookError error) {
					FacebookActivity.this.finish();
				}

				@Override
				public void onError(DialogError e) {
					FacebookActivity.this.finish();
				}

				@Override
				public void onCancel() {
					// Canceled, so just finish. 
					FacebookActivity.this.finish();					
				}
			});
		}   
		
	}
	
	/**
	 * Read Facebook access token from the settings (and pass to the Facebook object).
	 */
	private void loadAccessToken() {
		try {
			String token = UserSettings.getSetting(Setting.FacebookToken, this);
			// Same restore logic as in FacebookAccountActivity: if the expiry does not parse as a
			// long, neither value is applied.
			long expires = Long.parseLong(UserSettings.getSetting(Setting.FacebookExpires, this));        
			if(token != null) facebook.setAccessToken(token);
			if(expires != 0) facebook.setAccessExpires(expires);
		} 
		catch (Exception e) {}
	}
	
	private void postToWall() { 
		
		// Post to wall. 
		Bundle parameters = new Bundle();
		// isInstance is false for a null mItem, so a missing item ends up in the calendar branch.
		if(FilmEvent.class.isInstance(mItem)) {
			// The {title} placeholder in the resource text is replaced by the item title; for
			// example, "See {title}" with title "X" gives "See X".
			String message = getString(R.string.film_facebook_text).replace("{title}", mItem.title);
			// The item url is appended to the festival base URL, so it is expected to be a path
			// relative to that base.
			String url = getString(R.string.setting_festival_url) + mItem.url;
			parameters.putString("message", message);
			parameters.putString("link", url);
		}
		else if(News.class.isInstance(mItem)) {
			String message = getString(R.string.news_facebook_text).replace("{title}", mItem.title);
			String url = getString(R.string.setting_festival_url) + mItem.url;
			parameters.putString("message", message);
			parameters.putString("link", url);
		}
		else {
			parameters.putString("message", getString(R.string.calendar_facebook_text));
			parameters.putString("link", mUrl);	
		}
		// The activity closes after the dialog is completed, cancelled or failed.
		facebook.dialog(this, "stream.publish", parameters, new DialogListener() {

            public void onFacebookError(FacebookError e) {
            	FacebookActivity.this.finish();
            }

            public void onError(DialogError e) {
            	FacebookActivity.this.finish();
            }

            public void onComplete(Bundle values) {
            	// Posted, so just finish. 
            	FacebookActivity.this.finish();
            }
            
            public void onCancel() {
            	// Canceled, so just finish. 
            	FacebookActivity.this.finish();
            }
        });
	} 


	private void saveAccessToken() {
		UserSettings.saveSetting(Setting.FacebookToken, facebook.getAccessToken(), this);
		UserSettings.saveSetting(Setting.FacebookExpires, Long.toString(facebook.getAccessExpires()), this);
	}
	
	/**
	 * Forwards login results to the Facebook object so the authorize listener in onCreate gets
	 * called.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		facebook.authorizeCallback(requestCode, resultCode, data); 
	} 
	
	/**
	 * The activity's own listener methods close the screen on completion or cancel and do nothing
	 * on errors.
	 */
	@Override
	public void onComplete(Bundle values) {
		finish();
	}
	
	@Override
	public void onFacebookError(FacebookError e) {}
	
	@Override
	public void onError(DialogError e) {} 
	
	@Override
	public void onCancel() { 
		finish();
	}
}
