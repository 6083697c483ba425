/*
 * Checks the day-by-day list opened from the main menu's B button. It covers the first day's
 * screenings under one-hour headers, moving forward and back across Wednesday to Friday, and the
 * three sort segments. Rows are compared as whole text lists from FilmsListTest.rows. A header is
 * an hour range, a location or a letter; a screening row joins title, times, place and labels with
 * bars. forward waits on the navigation bar's text before rows are read.
 */
package nl.solrera.festivalapp;

import static nl.solrera.festivalapp.FilmsListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.SearchListActivity;

/** Job 5: the screenings of a day, day by day. */
public class DayByDayTest extends AppTestCase {

	/**
	 * Wednesday in time order, each screening under the hour it starts in. For example, 13:30
	 * falls under 13:00 - 14:00, and 21:15 under 21:00 - 22:00.
	 */
	private static final List<String> FIRST_DAY = Arrays.asList(
			"10:00 - 11:00", "Harbour Lights | 10:00-11:35 - Grand Cinema",
			"13:00 - 14:00", "The Long Night | 13:30-15:22 - Lumière Theatre | Premiere",
			"19:00 - 20:00", "Opening Night Party | 19:00-22:00 - Harbour Hall | Event",
			"21:00 - 22:00", "Salt and Wind | 21:15-22:33 - Grand Cinema (sold out)");

	/** The first day's screenings under hour headers; forward shows the next day. */
	@Test
	public void showsScreeningsOfADayAndGoesToTheNext() {
		SearchListActivity days = openDayByDay();
		// The segment labels in bar order, as joined by FilmsListTest.text.
		assertEquals("Now / later | Cinemas | A–Z", FilmsListTest.text(days.findViewById(R.id.searchlist_segmentbar)));
		assertEquals(FIRST_DAY, rows(days.getListView()));

		forward(days, "Thursday 30 January");
		assertEquals(Arrays.asList(
				"11:00 - 12:00", "Shorts Programme 1 | 11:00-12:20 - Lumière Theatre | Combined programme - Shorts",
				"14:00 - 15:00", "Harbour Lights | 14:00-15:35 - Studio 3",
				"16:00 - 17:00", "9 Summers | 16:30-18:11 - Grand Cinema",
				"18:00 - 19:00", "Director's Talk: Anna de Vries | 18:00-19:00 - Festival Hub | Event",
				"20:00 - 21:00", "The Long Night | 20:45-22:37 - Grand Cinema"), rows(days.getListView()));
	}

	/** Back is off on the first day and forward on the last, where a tap on it stays on that day. */
	@Test
	public void dayNavigationStopsAtFirstAndLastDay() {
		SearchListActivity days = openDayByDay();
		View back = days.findViewById(R.id.searchlist_navigateback);
		View forward = days.findViewById(R.id.searchlist_navigateforward);
		assertFalse(back.isEnabled());

		forward(days, "Thursday 30 January");
		assertTrue(back.isEnabled());
		forward(days, "Friday 31 January");
		assertFalse(forward.isEnabled());
		// Friday's rows are saved to show that a tap on the disabled forward button changes
		// neither the day nor the rows.
		List<String> lastDay = rows(days.getListView());
		forward.performClick();
		assertEquals("Friday 31 January", navigationText(days));
		assertEquals(lastDay, rows(days.getListView()));

		back.performClick();
		waitUntil(() -> navigationText(days).equals("Thursday 30 January"));
		assertTrue(forward.isEnabled());
	}

	/** Cinemas sorts by location under location headers, A–Z by sort title under letters, Now / later by time again. */
	@Test
	public void sortsByCinemaTitleAndTime() {
		SearchListActivity days = openDayByDay();
		RadioGroup bar = (RadioGroup) days.findViewById(R.id.searchlist_segmentbar);
		bar.findViewWithTag("cinemas").performClick();
		// Locations are in alphabetical order, and screenings within a location are in time order;
		// for example, Grand Cinema's 10:00 comes before its 21:15.
		assertEquals(Arrays.asList(
				"Grand Cinema", "Harbour Lights | 10:00-11:35 - Grand Cinema", "Salt and Wind | 21:15-22:33 - Grand Cinema (sold out)",
				"Harbour Hall", "Opening Night Party | 19:00-22:00 - Harbour Hall | Event",
				"Lumière Theatre", "The Long Night | 13:30-15:22 - Lumière Theatre | Premiere"), rows(days.getListView()));

		bar.findViewWithTag("atoz").performClick();
		// Sorting goes by sort title: The Long Night files under L, so it comes before Opening
		// Night Party under O.
		assertEquals(Arrays.asList(
				"H", "Harbour Lights | 10:00-11:35 - Grand Cinema",
				"L", "The Long Night | 13:30-15:22 - Lumière Theatre | Premiere",
				"O", "Opening Night Party | 19:00-22:00 - Harbour Hall | Event",
				"S", "Salt and Wind | 21:15-22:33 - Grand Cinema (sold out)"), rows(days.getListView()));

		bar.findViewWithTag("now_later").performClick();
		// Switching back restores the original order exactly.
		assertEquals(FIRST_DAY, rows(days.getListView()));
	}

	private static SearchListActivity openDayByDay() {
		SearchListActivity days = openList(R.id.buttonB);
		// Every open starts on Wednesday, the first day.
		assertEquals("Wednesday 29 January", navigationText(days));
		return days;
	}

	private static void forward(SearchListActivity days, String day) {
		days.findViewById(R.id.searchlist_navigateforward).performClick();
		waitUntil(() -> navigationText(days).equals(day));
	}

	private static String navigationText(SearchListActivity days) {
		return ((TextView) days.findViewById(R.id.searchlist_navigationbar_text)).getText().toString();
	}
}
