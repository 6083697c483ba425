/*
 * Tests Facebook sharing from a film and from a news item. FacebookActivity is built from the
 * share intent, and each post appears as a log line under the Facebook tag, which lastPost reads.
 * With no valid stored session the activity logs in first and stores a new token. A session whose
 * expiry lies in the future keeps the stored token.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.UserSettings.Setting;
import nl.solrera.festivalapp.activities.FacebookActivity;
import nl.solrera.festivalapp.activities.NewsDetailsActivity;

/** Job 13: sharing to Facebook, logging in first when there is no valid session. */
public class FacebookTest extends SocialTestCase {

	@Test
	public void filmShareLogsInFirstThenPostsTheFilm() {
		Activity film = openFilm();

		Activity facebook = post(share(film, R.id.film_details_share, FACEBOOK));

		assertEquals("dialog stream.publish Bundle[{link=http://www.festival.example/films/harbour-lights,"
				+ " message=I am going to see Harbour Lights at the festival.}]", lastPost());
		assertTrue(UserSettings.getSetting(Setting.FacebookToken, film).startsWith("token-facebook-app-id-"));
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void storedSessionIsUsedUntilItExpires() {
		NewsDetailsActivity news = openNews();
		UserSettings.saveSetting(Setting.FacebookToken, "stored-token", news);
		// The expiry is stored as epoch milliseconds in a string, one minute ahead, so the session
		// counts as valid.
		UserSettings.saveSetting(Setting.FacebookExpires, Long.toString(System.currentTimeMillis() + 60000), news);

		post(share(news, R.id.news_details_share, FACEBOOK));
		assertEquals("dialog stream.publish Bundle[{link=http://www.festival.example/news/programme-online,"
				+ " message=Festival news: Full programme online}]", lastPost());
		assertEquals("stored-token", UserSettings.getSetting(Setting.FacebookToken, news));

		// Set one second in the past, so the next share logs in again and the token changes.
		UserSettings.saveSetting(Setting.FacebookExpires, Long.toString(System.currentTimeMillis() - 1000), news);
		post(share(news, R.id.news_details_share, FACEBOOK));
		// Two shares give two log lines: the login adds no line of its own under that tag.
		assertEquals(2, ShadowLog.getLogsForTag("Facebook").size());
		assertNotEquals("stored-token", UserSettings.getSetting(Setting.FacebookToken, news));
	}

	private static Activity post(Intent share) {
		return Robolectric.buildActivity(FacebookActivity.class, share).setup().get();
	}

	private static String lastPost() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Facebook");
		return logs.get(logs.size() - 1).msg;
	}
}
