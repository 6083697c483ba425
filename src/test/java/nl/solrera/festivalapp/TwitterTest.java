/*
 * Tests the Twitter status screen opened from a film's share row, with twitter4j doing the OAuth
 * calls. Each test opens the screen fresh and follows one path. The paths are PIN authorization
 * without a token, posting with a token got outside the app, a refused token that is cleared and
 * followed by an authorization offer, an unreachable request-token endpoint, and a wrong PIN.
 * Tokens live in UserSettings, so tests read and write TwitterToken and TwitterSecret there.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.UserSettings.Setting;
import nl.solrera.festivalapp.activities.TwitterStatusUpdateActivity;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Job 14: sharing to Twitter from film details: posting with a stored token, authorizing by PIN
 * without one, the duplicate and failure alerts.
 */
public class TwitterTest extends SocialTestCase {

	@Test
	public void withoutTokenAuthorizesByPinThenPosts() {
		ActivityController<TwitterStatusUpdateActivity> twitter = openTwitterShare();
		TwitterStatusUpdateActivity activity = twitter.get();
		assertEquals("Going to see Harbour Lights at the festival http://fest.example/s/hl", text(activity).getText().toString());
		// A nanoTime suffix makes each status different, so a rerun isn't refused as a duplicate.
		text(activity).append(" " + System.nanoTime());

		activity.findViewById(R.id.twitter_sendbutton).performClick();
		// Without a token, sending first asks to authorize; accepting opens the browser page that
		// pinFromBrowser reads.
		click(waitForAlert(activity, R.string.twitter_authorize_text), AlertDialog.BUTTON_POSITIVE);
		enterPin(twitter, pinFromBrowser(activity));

		waitForAlert(activity, R.string.twitter_success);
		// A successful PIN exchange leaves a non-empty token in the settings.
		assertNotEquals("", UserSettings.getSetting(Setting.TwitterToken, activity));
	}

	@Test
	public void storedTokenPostsAndARepeatIsADuplicate() throws TwitterException {
		ActivityController<TwitterStatusUpdateActivity> twitter = openTwitterShare();
		TwitterStatusUpdateActivity activity = twitter.get();
		// The token comes from a separate twitter4j client and is stored before sending, as the
		// app would after authorizing.
		AccessToken token = accessToken();
		UserSettings.saveSetting(Setting.TwitterToken, token.getToken(), activity);
		UserSettings.saveSetting(Setting.TwitterSecret, token.getTokenSecret(), activity);
		text(activity).setText("Seen it twice " + System.nanoTime());

		activity.findViewById(R.id.twitter_sendbutton).performClick();
		// Dismissing the success alert lets waitForAlert match the next alert by its own message.
		// The same text sent again must be refused as a duplicate.
		waitForAlert(activity, R.string.twitter_success).dismiss();
		activity.findViewById(R.id.twitter_sendbutton).performClick();
		waitForAlert(activity, R.string.twitter_error_duplicate_text);
	}

	@Test
	public void refusedTokenIsDroppedAndAuthorizationOffered() {
		TwitterStatusUpdateActivity activity = openTwitterShare().get();
		AlertDialog offer = offerAfterRefusedToken(activity);
		// The refused token is already cleared when the offer appears.
		assertEquals("", UserSettings.getSetting(Setting.TwitterToken, activity));

		// Declining the offer closes the screen.
		click(offer, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedTokenOffersAuthorizationWithANewRequestToken() {
		TwitterStatusUpdateActivity activity = openTwitterShare().get();
		// Accepting must open a browser page that shows a PIN, which proves a new request token
		// was fetched.
		click(offerAfterRefusedToken(activity), AlertDialog.BUTTON_POSITIVE);
		pinFromBrowser(activity);
	}

	@Test
	public void requestTokenThatCanNotBeFetchedShowsTheErrorInsteadOfTheOffer() throws Exception {
		ActivityController<TwitterStatusUpdateActivity> twitter = openTwitterShare();
		TwitterStatusUpdateActivity activity = twitter.get();
		// As without a network: the activity's client reaches no request-token endpoint.
		Twitter offline = new TwitterFactory(new ConfigurationBuilder()
				.setOAuthRequestTokenURL("http://127.0.0.1:" + closedPort() + "/oauth/request_token").build()).getInstance();
		offline.setOAuthConsumer("twitter-consumer-key", "twitter-consumer-secret");
		// The activity's client is swapped by reflection after setup, so the next send goes
		// through the offline client.
		Field client = TwitterStatusUpdateActivity.class.getDeclaredField("mTwitter");
		client.setAccessible(true);
		client.set(activity, offline);

		activity.findViewById(R.id.twitter_sendbutton).performClick();
		waitForAlert(activity, R.string.twitter_authorization_error);
	}

	@Test
	public void wrongPinShowsAuthorizationError() {
		ActivityController<TwitterStatusUpdateActivity> twitter = openTwitterShare();
		TwitterStatusUpdateActivity activity = twitter.get();

		activity.findViewById(R.id.twitter_sendbutton).performClick();
		click(waitForAlert(activity, R.string.twitter_authorize_text), AlertDialog.BUTTON_POSITIVE);
		pinFromBrowser(activity);
		// A PIN of "0" makes the access-token exchange fail, so no token is stored.
		enterPin(twitter, "0");

		waitForAlert(activity, R.string.twitter_authorization_error);
		assertEquals("", UserSettings.getSetting(Setting.TwitterToken, activity));
	}

	private static ActivityController<TwitterStatusUpdateActivity> openTwitterShare() {
		// TWITTER is share row 2; the intent it starts is built with setup, so the status screen
		// is resumed.
		Intent share = share(openFilm(), R.id.film_details_share, TWITTER);
		return Robolectric.buildActivity(TwitterStatusUpdateActivity.class, share).setup();
	}

	/** Sends with a stored token that the server refuses; returns the authorization offer that follows. */
	private static AlertDialog offerAfterRefusedToken(TwitterStatusUpdateActivity activity) {
		// The token is stored directly, as after an earlier authorization, so the send uses it and
		// the server refuses it.
		UserSettings.saveSetting(Setting.TwitterToken, "1001-revoked", activity);
		UserSettings.saveSetting(Setting.TwitterSecret, "secret", activity);
		activity.findViewById(R.id.twitter_sendbutton).performClick();
		return waitForAlert(activity, R.string.twitter_authorize_text);
	}

	private static EditText text(TwitterStatusUpdateActivity activity) {
		return (EditText) activity.findViewById(R.id.twitter_text);
	}

	/** An access token of the stand-in's user, got the way the app gets one. */
	private static AccessToken accessToken() throws TwitterException {
		// A default TwitterFactory is used, so this client is configured apart from the one the
		// app builds.
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("twitter-consumer-key", "twitter-consumer-secret");
		RequestToken request = twitter.getOAuthRequestToken();
		// The request token's authorization URL is the page pinFrom reads; the PIN from that page
		// completes the exchange for an access token.
		return twitter.getOAuthAccessToken(request, pinFrom(request.getAuthorizationURL()));
	}
}
