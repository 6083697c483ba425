/*
 * Exercises the screening details screen against the festival server under Robolectric. It covers
 * reaching the screen from the day list or by key, the rendered fields, the tickets and map links,
 * the not-on-sale and combined-programme cases, and adding to and removing from the My Festival
 * calendar. Replies arrive asynchronously, so the helpers wait on view text or on the progress
 * dialog closing before reading anything. The calendar test relies on what the server stored still
 * being there when a freshly started client asks again.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.LocationOnMapActivity;
import nl.solrera.festivalapp.activities.MyFestivalRegisterActivity;
import nl.solrera.festivalapp.activities.ScreeningDetailsActivity;
import nl.solrera.festivalapp.activities.SearchListActivity;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;

/** Job 6: screening details, opened from the day-by-day list (or by key, as the calendar does). */
public class ScreeningDetailsTest extends AppTestCase {

	@Test
	public void screeningLeftBeforeItsDetailsArrivedLoadsThemOnReturn() {
		startMainMenu();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreeningDetailsActivity.class).putExtra("Key", "s-101");
		// The check below passes only if the screen, resumed after being left before its reply,
		// still ends up showing the details.
		ScreeningDetailsActivity details = leftAndResumedBeforeTheReply(ScreeningDetailsActivity.class, intent);
		waitUntil(() -> "Harbour Lights".equals(text(details, R.id.screening_details_title)));
	}

	@Test
	public void dayListScreeningShowsWhenWhereAudienceFilmsTicketsAndMap() {
		MainMenu menu = startMainMenu();
		menu.findViewById(R.id.buttonB).performClick();
		SearchListActivity days = next(menu, SearchListActivity.class);
		ListView list = days.getListView();
		// The day list fills asynchronously, and rowOf returns -1 until the adapter exists and
		// holds s-101. Waiting first keeps the click from landing on a missing row.
		waitUntil(() -> rowOf(list, "s-101") >= 0);
		click(list, rowOf(list, "s-101"));
		ScreeningDetailsActivity details = next(days, ScreeningDetailsActivity.class);
		TextView place = details.findViewById(R.id.location_title);
		// The location title only has text once the details reply has been applied, so the other
		// fields are read after this wait.
		waitUntil(() -> place.getText().length() > 0);

		assertEquals("Harbour Lights", text(details, R.id.screening_details_title));
		assertEquals("Wed 29 Jan 10:00-11:35 - Grand Cinema", text(details, R.id.screening_details_subtitle));
		assertEquals("Grand Cinema", place.getText().toString());
		assertEquals("Harbour Street 1\n3011 AA  Harbourtown\n+31 10 000 0001", text(details, R.id.location_address));
		assertTrue(html(details, R.id.screening_details_audienceinfo).contains("Dutch spoken, English subtitles"));
		ListView films = details.findViewById(R.id.screening_details_films);
		assertEquals("Harbour Lights", ((FestivalItem) films.getAdapter().getItem(0)).title);
		// Without a My Festival login there is no calendar row.
		assertNull(details.findViewById(R.id.screening_calendar_row));

		// Row 0 of the tickets list starts a plain VIEW intent whose URL ends in the screening
		// key.
		click(details.findViewById(R.id.screening_details_tickets), 0);
		Intent web = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.festival.example/tickets/s-101", web.getDataString());

		details.findViewById(R.id.location_button).performClick();
		LocationOnMapActivity map = next(details, LocationOnMapActivity.class);
		// getLatitudeE6 reports the map centre in millionths of a degree.
		assertEquals(51922500, ((MapView) map.findViewById(R.id.mapview)).getMapCenter().getLatitudeE6());
	}

	@Test
	public void screeningNotOnSaleHasNoTicketsLinkAndProgrammeTypeJoinsAudience() {
		startMainMenu();
		ScreeningDetailsActivity soldOut = openByKey("s-104");
		// A sold-out screening gets a marked subtitle, and its tickets list is absent from the
		// view hierarchy, since findViewById returns null.
		assertEquals("Wed 29 Jan 21:15-22:33 - Grand Cinema (sold out)", text(soldOut, R.id.screening_details_subtitle));
		assertNull(soldOut.findViewById(R.id.screening_details_tickets));

		assertNull(openByKey("s-103").findViewById(R.id.screening_details_tickets));

		// A combined programme lists itself and its films; the programme type stands in for the
		// missing audience info.
		ScreeningDetailsActivity shorts = openByKey("s-201");
		// Three rows: the programme itself plus its two films.
		assertEquals(3, ((ListView) shorts.findViewById(R.id.screening_details_films)).getAdapter().getCount());
		assertTrue(html(shorts, R.id.screening_details_audienceinfo).contains("<div id='container'>Shorts</div>"));
		assertTrue(shorts.findViewById(R.id.screening_details_tickets) != null);
	}

	@Test
	public void loggedInUserAddsAndRemovesTheScreeningOnTheCalendar() {
		startMainMenu();
		// A newly registered account starts with nothing on its calendar, so the first label is
		// the add action.
		registerFreshAccount();
		ListView calendar = openByKey("s-202").findViewById(R.id.screening_calendar);
		assertEquals("Add to my calendar", calendarLabel(calendar));
		// The label flips right after the click, without waiting. settle then waits for the
		// request's dialog to close, so the change is stored before the next client asks.
		click(calendar, 0);
		assertEquals("Remove from my calendar", calendarLabel(calendar));
		settle();

		// A new client asks the server again.
		startMainMenu();
		ListView stored = openByKey("s-202").findViewById(R.id.screening_calendar);
		assertEquals("Remove from my calendar", calendarLabel(stored));
		click(stored, 0);
		settle();

		// A third client checks that the removal reached the server as well.
		startMainMenu();
		assertEquals("Add to my calendar", calendarLabel(openByKey("s-202").findViewById(R.id.screening_calendar)));
	}

	/** Opened by key, as the calendar list does; returns once no request is left. */
	private static ScreeningDetailsActivity openByKey(String key) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreeningDetailsActivity.class).putExtra("Key", key);
		// setup runs create through resume, which is what sends the details request for the key.
		ScreeningDetailsActivity details = Robolectric.buildActivity(ScreeningDetailsActivity.class, intent).setup().get();
		TextView place = details.findViewById(R.id.location_title);
		waitUntil(() -> place.getText().length() > 0);
		// Once the location shows, settle waits until the latest dialog is closed, so the caller
		// reads a screen with no request in flight.
		settle();
		return details;
	}

	/** The client shows a progress dialog for each request and closes it with the reply. */
	private static void settle() {
		// getLatestDialog is dereferenced directly, so a dialog must already have been shown when
		// this is called.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static void registerFreshAccount() {
		MyFestivalRegisterActivity register = Robolectric.buildActivity(MyFestivalRegisterActivity.class).setup().get();
		// nanoTime makes the address differ on every run, so registration doesn't collide with an
		// account an earlier run left on the server.
		String email = "screening" + System.nanoTime() + "@test.example";
		// fields and values are parallel arrays: values[i] goes into fields[i], so the email and
		// the password are each typed twice to match the repeat fields.
		int[] fields = { R.id.MyFestivalRegister_EmailAddress, R.id.MyFestivalRegister_EmailAddressRepeat,
				R.id.MyFestivalRegister_Password, R.id.MyFestivalRegister_PasswordRepeat, R.id.MyFestivalRegister_ScreenName };
		String[] values = { email, email, "secret", "secret", "Tester" };
		for (int i = 0; i < fields.length; i++)
			((EditText) register.findViewById(fields[i])).setText(values[i]);
		register.findViewById(R.id.MyFestivalRegister_RegisterButton).performClick();
		// The register screen finishes itself once registration is done, so waiting on isFinishing
		// marks the account as ready.
		waitUntil(register::isFinishing);
	}

	private static String calendarLabel(ListView calendar) {
		// Builds row 0's view from the adapter instead of reading an on-screen child, so the label
		// reflects the adapter's current state even before layout.
		return ((TextView) calendar.getAdapter().getView(0, null, calendar).findViewById(R.id.action_listitem_text)).getText().toString();
	}

	private static int rowOf(ListView list, String key) {
		// The adapter is checked on every pass because it is only set when the list's data
		// arrives; a null adapter counts as not found.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (key.equals(((FestivalItem) list.getAdapter().getItem(i)).key))
				return i;
		return -1;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String html(Activity activity, int id) {
		// Audience info goes into a WebView. The shadow's last loadDataWithBaseURL call holds the
		// HTML passed in, so assertions can match markup.
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}
}
