/*
 * Checks the texts and intents produced when sharing from film and news details and from the My
 * Festival calendar. Each assertion reads the intent the activity started. For e-mail that is a
 * chooser wrapping an ACTION_SEND; for SMS it is a VIEW intent on sms: with an sms_body extra. The
 * calendar test also runs the Facebook and Twitter activities on the intents its menu produced,
 * then reads what they log or prefill.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.FacebookActivity;
import nl.solrera.festivalapp.activities.FilmEventDetailsActivity;
import nl.solrera.festivalapp.activities.MyFestivalActivity;
import nl.solrera.festivalapp.activities.NewsDetailsActivity;
import nl.solrera.festivalapp.activities.SearchListActivity;
import nl.solrera.festivalapp.activities.TwitterStatusUpdateActivity;

/**
 * Job 12: sharing a film or a news item by e-mail and SMS from its details screen, and the My
 * Festival calendar's share menu (e-mail, Facebook, Twitter, SMS; job 19).
 */
public class ShareMailSmsTest extends SocialTestCase {

	@Test
	public void filmSharesByMailChooserAndSms() {
		FilmEventDetailsActivity film = openFilm();

		// E-mail comes wrapped in a chooser, so the actual SEND intent sits in the chooser's
		// EXTRA_INTENT.
		Intent chooser = share(film, R.id.film_details_share, EMAIL);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Festival film: Harbour Lights", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Take a look at Harbour Lights at the festival: http://www.festival.example/films/harbour-lights",
				mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		// SMS carries the short link instead of the full film URL and names no recipient, so the
		// data is just sms:.
		Intent sms = share(film, R.id.film_details_share, SMS);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:", sms.getDataString());
		assertEquals("Take a look at Harbour Lights at the festival: http://fest.example/s/hl", sms.getStringExtra("sms_body"));
	}

	@Test
	public void newsSharesWithNewsTextsAndLinks() {
		NewsDetailsActivity news = openNews();

		Intent mail = share(news, R.id.news_details_share, EMAIL).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Festival news: Full programme online", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Read Full programme online on the festival site: http://www.festival.example/news/programme-online",
				mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		// News follows the same split: the full URL goes in the mail and the short link in the
		// SMS.
		assertEquals("Read Full programme online on the festival site: http://fest.example/s/n1",
				share(news, R.id.news_details_share, SMS).getStringExtra("sms_body"));
	}

	@Test
	public void calendarShareMenuSharesTheCalendarLinks() {
		MainMenu menu = startMainMenu();
		// the demo account, only read
		UserSettings.storeUserToken("demo-token", "1001", "B-1001", menu);
		menu.findViewById(R.id.buttonE).performClick();
		MyFestivalActivity myFestival = next(menu, MyFestivalActivity.class);
		// Row 0 of the My Festival list opens the calendar as a SearchListActivity.
		clickRow((ListView) myFestival.findViewById(R.id.myfestival_list), 0);
		SearchListActivity calendar = next(myFestival, SearchListActivity.class);
		// Before the calendar has arrived, its share menu has nothing to share.
		shareCalendar(calendar, "E-mail");
		// If the early call had started an intent, the later shareCalendar calls would pop it
		// first, so their assertions rely on it having started none.
		waitUntil(() -> calendar.getListAdapter() != null && !calendar.getListAdapter().isEmpty());

		// The mail gets the calendar URL with ?view=mail, while the SMS below gets the plain URL.
		Intent mail = shareCalendar(calendar, "E-mail").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("My festival calendar", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("This is my festival calendar: http://www.festival.example/mycalendar/1001?view=mail",
				mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		assertEquals("This is my festival calendar: http://www.festival.example/mycalendar/1001",
				shareCalendar(calendar, "SMS").getStringExtra("sms_body"));

		// The Facebook screen runs on the intent the menu produced and logs its dialog call under
		// the Facebook tag. The first entry shows the link and message it was given.
		Robolectric.buildActivity(FacebookActivity.class, shareCalendar(calendar, "Facebook")).setup();
		assertEquals("dialog stream.publish Bundle[{link=http://www.festival.example/mycalendar/1001, message=This is my festival calendar.}]",
				ShadowLog.getLogsForTag("Facebook").get(0).msg);

		// Twitter gets a shortened calendar link prefilled in its text field.
		TwitterStatusUpdateActivity twitter = Robolectric.buildActivity(TwitterStatusUpdateActivity.class,
				shareCalendar(calendar, "Twitter")).setup().get();
		assertEquals("My festival calendar http://fest.example/c/1001",
				((EditText) twitter.findViewById(R.id.twitter_text)).getText().toString());
	}

	/** Taps "Share my calendar", picks the entry from its menu and returns the intent it started. */
	private static Intent shareCalendar(SearchListActivity calendar, String entry) {
		// The share button is found by its label among the touchable views; clicking it opens the
		// menu as an alert dialog.
		for (View v : calendar.getWindow().getDecorView().getTouchables())
			if (v instanceof Button && "Share my calendar".equals(((Button) v).getText().toString()))
				v.performClick();
		// Menu items are matched by their text, so entry must equal a label exactly. With no match
		// nothing is clicked, and the method returns whatever intent is next, possibly null.
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (entry.equals(menu.getAdapter().getItem(i).toString()))
				menu.clickOnItem(i);
		return shadowOf(calendar).getNextStartedActivity();
	}
}
