/*
 * Exercises the My Festival calendar in three tests. A fresh account sees the empty label;
 * screenings added straight through the server then show by day with back and forward navigation,
 * and a row opens the screening details. The demo account's appointment row is toggled twice, and
 * each change is polled in the server's user record until it lands, so the appointment ends back
 * in place. The last test uses a client whose server never answers, so the location button has
 * nothing to open.
 */
package nl.solrera.festivalapp;

import static nl.solrera.festivalapp.FavoritesTest.titles;
import static nl.solrera.festivalapp.MyFestivalAccountTest.fetch;
import static nl.solrera.festivalapp.MyFestivalAccountTest.uniqueEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.CalendarDetailsActivity;
import nl.solrera.festivalapp.activities.MyFestivalActivity;
import nl.solrera.festivalapp.activities.ScreeningDetailsActivity;
import nl.solrera.festivalapp.activities.SearchListActivity;

/** Job 19: the My Festival calendar by day, its screening and appointment details. */
public class CalendarTest extends AppTestCase {

	@Test
	public void calendarByDayWithNavigationOpensScreeningDetails() {
		MainMenu menu = startMainMenu();
		MyFestivalAccountTest.signIn(menu, uniqueEmail(), null);
		String token = UserSettings.getUserToken(menu);
		menu.findViewById(R.id.buttonE).performClick();
		MyFestivalActivity myFestival = next(menu, MyFestivalActivity.class);

		SearchListActivity empty = openCalendar(myFestival);
		TextView emptyLabel = empty.findViewById(R.id.searchlist_listempty_label);
		waitUntil(() -> emptyLabel.getVisibility() == View.VISIBLE);
		assertEquals("Your calendar is empty.", emptyLabel.getText().toString());

		// The screenings are added by direct server calls, outside the app. The list then shows
		// Harbour Lights on Wednesday and 9 Summers on Thursday.
		for (String screening : new String[] { "s-101", "s-203" })
			fetch("http://api.festival.example/set/calendar/add/" + screening, "token", token);
		// The list is opened again, so the additions made outside the app are fetched.
		SearchListActivity calendar = openCalendar(myFestival);
		TextView day = calendar.findViewById(R.id.searchlist_navigationbar_text);
		waitUntil(() -> titles(calendar).contains("Harbour Lights"));
		assertEquals("Wednesday 29 January", day.getText().toString());
		View back = calendar.findViewById(R.id.searchlist_navigateback);
		View forward = calendar.findViewById(R.id.searchlist_navigateforward);
		// Back is off on Wednesday, and forward is off one step later, so these two days are the
		// whole calendar.
		assertFalse(back.isEnabled());

		forward.performClick();
		assertEquals("Thursday 30 January", day.getText().toString());
		assertTrue(titles(calendar).contains("9 Summers"));
		assertFalse(titles(calendar).contains("Harbour Lights"));
		assertFalse(forward.isEnabled());
		back.performClick();
		assertEquals("Wednesday 29 January", day.getText().toString());

		// The position is found by title among the current day's rows.
		click(calendar.getListView(), titles(calendar).indexOf("Harbour Lights"));
		ScreeningDetailsActivity details = next(calendar, ScreeningDetailsActivity.class);
		// The screening key reaches the details screen as the Key extra.
		assertEquals("s-101", details.getIntent().getStringExtra("Key"));
		TextView title = details.findViewById(R.id.screening_details_title);
		waitUntil(() -> "Harbour Lights".equals(title.getText().toString()));
	}

	@Test
	public void appointmentDetailsAddAndRemoveButPushedOnesHaveNoRow() {
		MainMenu menu = startMainMenu();
		// The demo account holds the only appointments; the test puts its one back on the calendar.
		UserSettings.storeUserToken("demo-token", "1001", "B-1001", menu);
		menu.findViewById(R.id.buttonE).performClick();
		SearchListActivity calendar = openCalendar(next(menu, MyFestivalActivity.class));
		waitUntil(() -> titles(calendar).contains("Press breakfast"));

		click(calendar.getListView(), titles(calendar).indexOf("Press breakfast"));
		CalendarDetailsActivity details = next(calendar, CalendarDetailsActivity.class);
		TextView title = details.findViewById(R.id.calendar_details_title);
		ListView row = details.findViewById(R.id.calendar_calendar);
		// Both the title and the calendar row's adapter must be ready before the row text is read.
		waitUntil(() -> "Press breakfast".equals(title.getText().toString()) && row.getAdapter() != null);
		assertTrue(((TextView) details.findViewById(R.id.calendar_details_subtitle)).getText().toString().contains("Press meeting"));
		assertEquals("Remove from my calendar", rowText(row));

		// The row text flips at once on a tap, while the server update follows asynchronously;
		// hence the waits on the demo user's record.
		click(row, 0);
		assertEquals("Add to my calendar", rowText(row));
		waitUntil(() -> !demoUser().contains("<Ke>a-press-breakfast</Ke>"));
		click(row, 0);
		assertEquals("Remove from my calendar", rowText(row));
		// The second tap restores the appointment, so the demo account is as it was for later
		// tests.
		waitUntil(() -> demoUser().contains("<Ke>a-press-breakfast</Ke>"));

		// The shuttle appointment is on the next day, and its details view has no calendar row at
		// all.
		calendar.findViewById(R.id.searchlist_navigateforward).performClick();
		click(calendar.getListView(), titles(calendar).indexOf("Shuttle to Harbour Hall"));
		CalendarDetailsActivity pushed = next(calendar, CalendarDetailsActivity.class);
		TextView pushedTitle = pushed.findViewById(R.id.calendar_details_title);
		waitUntil(() -> "Shuttle to Harbour Hall".equals(pushedTitle.getText().toString()));
		assertNull(pushed.findViewById(R.id.calendar_calendar));
	}

	@Test
	public void locationButtonWaitsForTheLocation() {
		startMainMenu();
		// The client is replaced after MainMenu created it, so the details screen's requests are
		// never answered.
		ApplicationGlobals.festivalClient = silentFestivalClient();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarDetailsActivity.class).putExtra("Key", "a-press-breakfast");
		CalendarDetailsActivity details = Robolectric.buildActivity(CalendarDetailsActivity.class, intent).setup().get();
		details.findViewById(R.id.location_button).performClick();
		// With no location reply, the button starts no activity.
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	private static SearchListActivity openCalendar(MyFestivalActivity myFestival) {
		click((ListView) myFestival.findViewById(R.id.myfestival_list), 0);
		return next(myFestival, SearchListActivity.class);
	}

	private static String rowText(ListView row) {
		// Row 0's text tells which way the next tap toggles.
		return ((ImageTextItem) row.getAdapter().getItem(0)).text;
	}

	private static String demoUser() {
		// The server's record for the demo token, searched for the appointment's key element.
		return fetch("http://api.festival.example/user/demo-token");
	}
}
