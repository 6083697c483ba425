/*
 * Composes a status text for a film event, news item or calendar link and posts it to Twitter
 * through twitter4j, running the OAuth PIN flow first when no access token is stored. The send
 * button calls updateStatus, which either applies the stored access token and posts, or fetches a
 * request token in the background and then calls postMessage. postMessage posts when authorization
 * is enabled; otherwise it offers a dialog whose OK opens the authorization page in a browser.
 * When the user comes back, onResume asks for the PIN, exchanges it for an access token, saves it
 * and calls updateStatus again. mTwitter, mRequestToken and mWaitingForAuthorization are the state
 * these steps share, and initTwitter replaces mTwitter whenever authorization has to start over.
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

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.AsyncResult;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.UserSettings;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterStatusUpdateActivity extends Activity 
{
	/**
	 * Application-wide festival client; onCreate looks up the film event or news item through it.
	 */
	private FestivalClient mClient = ApplicationGlobals.festivalClient;
	private FestivalItem mItem = null;
	private String mUrl=null;
	private EditText mTwitterText = null;
	private Button mSendButton = null;
	/**
	 * Set by the request-token task in updateStatus and read by the authorize dialog's OK button
	 * and by the PIN exchange in onResume; null when the request failed.
	 */
	private RequestToken mRequestToken = null;
	/**
	 * Set when the authorization page is opened and cleared on the next onResume, so the PIN
	 * dialog appears once for each trip to the browser.
	 */
	private boolean mWaitingForAuthorization = false;
	private Twitter mTwitter = null;
	private TwitterFactory mTwitterFactory = null;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout can only be
		// applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.twitter_statusupdate);   
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        mTwitterText = (EditText)findViewById(R.id.twitter_text);
        mSendButton = (Button)findViewById(R.id.twitter_sendbutton);
        mSendButton.setOnClickListener(mSendOnClickListener);
        
        // Key and Type extras pick the item; the status resource holds {title} and {url}
        // placeholders, e.g. "{title} {url}" with title "Foo" and short URL "x.y/1" becomes "Foo
        // x.y/1". For any other Type, text stays null.
        String key = this.getIntent().getStringExtra("Key");
        String type = this.getIntent().getStringExtra("Type");
        String text = null;
        if (type.equals("FilmEvent"))
        {
        	mItem = mClient.filmEvents.itemWithKey(key);
        	text = getText(R.string.film_twitter_statustext).toString();
        	text = text.replace("{title}", mItem.title);
        	text = text.replace("{url}", mItem.shortUrl);
        }
        else if (type.equals("News"))
        {
        	mItem = mClient.news.itemWithKey(key);
        	text = getText(R.string.news_twitter_statustext).toString();
        	text = text.replace("{title}", mItem.title);
        	text = text.replace("{url}", mItem.shortUrl);        	
        }
        else if (type.equals("Calendar"))
        {
        	mItem = null;
        	// A calendar share has no festival item: only the Url extra is used, and only {url} is
        	// replaced.
        	mUrl=this.getIntent().getStringExtra("Url");
        	text = getText(R.string.calendar_twitter_statustext).toString();
        	text = text.replace("{url}", mUrl);        		
        }
        
        mTwitterText.setText(text);
        
        // Kept as a field so initTwitter can obtain a client again after an authorization failure.
        mTwitterFactory = new TwitterFactory();
        initTwitter();
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
        // Only true after mAlertOnClickListener sent the user to the authorization page.
        if (mWaitingForAuthorization == true)
        {
        	mWaitingForAuthorization = false;
        	
        	final EditText input = new EditText(this);
        	
        	final AlertDialog alert = new AlertDialog.Builder(this).create();
        	alert.setTitle(getString(R.string.twitter_pin_title));
        	alert.setMessage(getString(R.string.twitter_pin_text));
        	alert.setView(input);
        	
        	alert.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.ok), new DialogInterface.OnClickListener() 
        	{
        	    public void onClick(DialogInterface dialog, int whichButton) 
        	    {
        	        if (whichButton==AlertDialog.BUTTON_POSITIVE)
        	        {
        	        	// The PIN is trimmed; an empty PIN makes the background task ask for the
        	        	// access token without a verifier.
        	        	String pinString = input.getText().toString().trim();
        	        	
        	        	// The token exchange is network work, so it runs in doInBackground, and
        	        	// the result is handled in onPostExecute.
        	        	AsyncTask<String,Object,AccessToken> task = new AsyncTask<String,Object,AccessToken>()
        	        	{
        					@Override
        					protected AccessToken doInBackground(String... params)
        					{
        				    	AccessToken at = null;
        	    				try 
        	    				{
        	    					String pinString = params[0];
        	    					if (pinString != null && pinString.length() != 0)
        	    					{
        	    						at = mTwitter.getOAuthAccessToken(mRequestToken, pinString);
        	    					}
        	    					else
        	    					{
        	    						at = mTwitter.getOAuthAccessToken(mRequestToken);
        	    					}
        	    					
        	    				} 
        	    				catch (TwitterException te) 
        	    				{
        	    					// A 401 means Twitter rejected the exchange: the error is
        	    					// shown (alert posts to the UI thread) and the client is
        	    					// rebuilt. Other errors are only logged. In both cases null is
        	    					// returned, so onPostExecute does nothing.
        	    					if (te.getStatusCode() == 401) 
        	    					{
        	    				        alert(getText(R.string.twitter_authorization_error).toString());
        	    				        initTwitter();
        	    				    } 
        	    					else 
        	    					{
        	    				        te.printStackTrace();
        	    				    }
        	    					at = null;
        	    				}
        	    				return at;
        					}
        					
        					@Override
        		            protected void onPostExecute(AccessToken accessToken) 
        		            {
        	    				if (accessToken != null)
        	    				{
        	    					// Saved first, so that updateStatus finds it through
        	    					// loadAccessToken and posts straight away.
        	    					saveAccessToken(accessToken);
        	    					updateStatus();
        	    				}
        		            }
        	        	};
        	        	
        	        	task.execute(pinString);
        	        	
        	        }
        	    }
        	});
 
        	// Cancelling the PIN dialog closes the activity without posting.
        	alert.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.cancel), new DialogInterface.OnClickListener() 
        	{
        	    public void onClick(DialogInterface dialog, int whichButton) 
        	    {
        	    	finish();
        	    }
        	});
        	
        	alert.show();
        }
	}
	
	private void alert(final String message)
	{
		final String msg = message;
		// Routed through runOnUiThread so the background tasks can call it from doInBackground.
		runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	AlertDialog alert = new AlertDialog.Builder(TwitterStatusUpdateActivity.this).create();
		    	alert.setTitle(getText(R.string.twitter_error_title));
		    	alert.setMessage(msg);
		    	alert.show();
		    }
		});		
	}
	
	/**
	 * Replaces mTwitter with a client from the factory that is set up only with the consumer key
	 * and secret from resources.
	 */
	private void initTwitter()
	{
		mTwitter = mTwitterFactory.getInstance();
		mTwitter.setOAuthConsumer(getString(R.string.setting_twitter_consumer_key), getString(R.string.setting_twitter_consumer_secret));
	}
	
	private View.OnClickListener mSendOnClickListener = new View.OnClickListener() 
	{
	    public void onClick(View view) 
	    {
	        updateStatus();
	    }
	};		

	/**
	 * With a stored token it posts at once; otherwise it fetches a request token first and then
	 * hands over to postMessage, which leads to the authorize dialog when authorization is not
	 * enabled.
	 */
	private void updateStatus()
	{
		try 
		{
			try
			{
				// Returns null unless both stored settings are non-empty.
				AccessToken savedAccessToken = loadAccessToken();
				if (savedAccessToken != null)
				{
					mTwitter.setOAuthAccessToken(savedAccessToken);
					postMessage();
				}
				else
				{
					AsyncTask<Object,Object,RequestToken> task = new AsyncTask<Object,Object,RequestToken>()
					{
						@Override
						protected RequestToken doInBackground(Object... params) 
						{
			                // Any failure returns null; an IllegalStateException while
			                // authorization is not enabled also shows the authorization error.
			                try 
			                {
			                	
			                    return mTwitter.getOAuthRequestToken();
			                }
			                catch(IllegalStateException ise)
			                {
			                	if (!mTwitter.getAuthorization().isEnabled()) 
			                	{
			            			alert(getText(R.string.twitter_authorization_error).toString());
			            		}
			                }
			                catch (Exception e) 
			                {
			                    e.printStackTrace();
			                }
							return null;
						}

						@Override
						protected void onPostExecute(RequestToken requestToken) 
						{
							// This is null if the request failed; then there is nothing to
							// authorize, and the failure is shown instead.
							mRequestToken = requestToken;
							if (requestToken == null)
								alert(getText(R.string.twitter_authorization_error).toString());
							else
								postMessage();
						}
					};
					
					// The argument is a placeholder; doInBackground ignores its parameters.
					task.execute(new Object());
				}
			}
			catch(IllegalStateException ise)
			{
        		// Covers an IllegalStateException thrown on the UI thread while applying the token
        		// or starting the task.
        		if (!mTwitter.getAuthorization().isEnabled()) 
        		{
        			alert(getText(R.string.twitter_authorization_error).toString());
        		}				
			}
		}
		catch(Exception dse)
		{
			dse.printStackTrace();
		}
	}
	
	private void postMessage()
	{
		// An enabled authorization goes to posting; otherwise the user is asked to authorize
		// through showFailureAlert.
		if (mTwitter.getAuthorization().isEnabled())
		{
			AsyncTask<Object,Object, AsyncResult> task = new AsyncTask<Object,Object,AsyncResult>()
			{
				@Override
				protected AsyncResult doInBackground(Object... params)
				{
					try 
					{
						mTwitter.updateStatus(mTwitterText.getText().toString());
					} 
					catch (TwitterException e) 
					{
						// The Twitter error code is carried to onPostExecute, which picks the
						// reaction by it.
						return new AsyncResult(false, e.getErrorCode());
					}
					return new AsyncResult(true);
				}
				
			    @Override
			    protected void onPostExecute(AsyncResult result) 
			    { 					
			    	if (result.getSuccess())
					{
			    		showSuccessAlert();
					}
					else
					{
						// For 187, which the code treats as a duplicate message, the stored token
						// is kept and only the message is shown, so the user can edit the text and
						// send again.
						if (result.getErrorCode() == 187)
						{
							// het bericht was duplicate
	    					alert(getText(R.string.twitter_error_duplicate_text).toString());
						}
						else
						{
							// Any other error clears the stored token and resets the client, and
							// authorization is offered with a new request token.
							saveAccessToken(null);
							initTwitter();
							updateStatus();							
						}
					}
			    }
			};
			
			task.execute(new Object());
		}
		else
		{
			showFailureAlert();
		}		
	}
	

	/**
	 * Shared by both buttons of the authorize dialog: OK opens mRequestToken's authorization URL
	 * in a browser and sets the flag that makes onResume ask for the PIN; any other button closes
	 * the activity.
	 */
	private DialogInterface.OnClickListener mAlertOnClickListener = new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which) 
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					mWaitingForAuthorization=true;
					Uri uri = Uri.parse(mRequestToken.getAuthorizationURL());
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
					break;
				default:
					finish();
			}
		}
	};
	

	/**
	 * Shows the authorize prompt on the UI thread; both of its buttons go to
	 * mAlertOnClickListener.
	 */
	private void showFailureAlert()
	{
		runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	AlertDialog alert = new AlertDialog.Builder(TwitterStatusUpdateActivity.this).create();
		    	alert.setTitle(R.string.twitter_authorize_title);
		    	alert.setMessage(getText(R.string.twitter_authorize_text));
		    	alert.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.ok), mAlertOnClickListener);
		    	alert.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.cancel), mAlertOnClickListener);
		    	alert.show();
		    }
		});
	}
	
	/**
	 * Confirms the post; the activity closes when the dialog is cancelled, for example with the
	 * back key.
	 */
	private void showSuccessAlert()
	{
		runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	AlertDialog alert = new AlertDialog.Builder(TwitterStatusUpdateActivity.this).create();
		    	alert.setTitle(R.string.twitter_error_title);
		    	alert.setMessage(getText(R.string.twitter_success));
		    	alert.setOnCancelListener(new DialogInterface.OnCancelListener()
		    	{
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						finish();
					}
		    	});
		    	alert.show();
		    }
		});		
	}
	
	private AccessToken loadAccessToken()
	{
		String token = UserSettings.getSetting(UserSettings.Setting.TwitterToken, this);
		String secret = UserSettings.getSetting(UserSettings.Setting.TwitterSecret, this);
		// E.g. token "abc" with secret "def" gives an AccessToken, while an empty token gives
		// null, which sends updateStatus into the request-token path.
		return (token.length() > 0 && secret.length() > 0) ? new AccessToken(token, secret) : null;
	}

	
	private void saveAccessToken(AccessToken accessToken)
	{
		// A null token stores empty strings, which loadAccessToken reads as no token, so this call
		// also clears the stored credentials.
		String token = "";
		String secret = "";
		if (accessToken != null)
		{
			token = accessToken.getToken();
			secret = accessToken.getTokenSecret();
		}
		UserSettings.saveSetting(UserSettings.Setting.TwitterSecret, secret, this);
		UserSettings.saveSetting(UserSettings.Setting.TwitterToken, token, this);
	}

}
