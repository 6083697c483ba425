/*
 * Checks the films list screen through its segment bar, its search field and its sections,
 * comparing each list against the expected rows. Each row is read as the visible texts of a
 * freshly built adapter view joined by " | ", with section headers as single-letter rows, so a
 * whole list compares as a list of strings. The rows, text and clickRow helpers are
 * package-visible and are reused by other test classes that read lists the same way.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.SearchListActivity;

/** Jobs 2 and 3: the films list with its Films/Events segments and search, and the sections. */
public class FilmsListTest extends AppTestCase {

	/**
	 * The whole Films segment puts a header before each new first letter of the sort title and "#"
	 * before titles starting with a digit; the combined programme shares the S header with a film.
	 * "The Long Night" sits under L, so it is sorted by a title starting with L rather than by its
	 * shown title.
	 */
	private static final List<String> FILMS = Arrays.asList(
			"#", "9 Summers | Italy - Luca Ferri - 101 min.",
			"H", "Harbour Lights | Netherlands - Anna de Vries - 95 min.",
			"L", "The Long Night | USA, Canada - Sam Porter - 112 min.",
			"N", "Night Shift | Belgium - Pieter Claes - 22 min.",
			"P", "Paper Birds | France - Claire Martin - 15 min.",
			"S", "Salt and Wind | Norway - Ingrid Solberg - 78 min.", "Shorts Programme 1 | Combined programme");

	/** Job 2: films and combined programmes under A–Z headers by sort title ('#' for a digit); the Events segment. */
	@Test
	public void filmsAndEventsSegments() {
		SearchListActivity list = openList(R.id.buttonA);
		RadioGroup bar = (RadioGroup) list.findViewById(R.id.searchlist_segmentbar);
		assertEquals("Films | Events | Sections", text(bar));
		assertEquals(FILMS, rows(list.getListView()));

		// The radio button tagged "events" switches the same list view to events, with headers of
		// their own.
		bar.findViewWithTag("events").performClick();
		assertEquals(Arrays.asList("D", "Director's Talk: Anna de Vries | Event", "O", "Opening Night Party | Event"),
				rows(list.getListView()));
	}

	/** Job 2: a list left before its first data arrived loads it on return. */
	@Test
	public void listLeftBeforeItsDataArrivedLoadsItOnReturn() {
		MainMenu menu = startMainMenu();
		menu.findViewById(R.id.buttonA).performClick();
		SearchListActivity list = leftAndResumedBeforeTheReply(SearchListActivity.class, shadowOf(menu).getNextStartedActivity());
		waitUntil(() -> list.getListView().getCount() > 0);
	}

	/** Job 2: the search field filters by title or subtitle, ignoring case; closing it brings the whole list back. */
	@Test
	public void searchFiltersByTitleOrSubtitle() {
		SearchListActivity list = openList(R.id.buttonA);
		list.findViewById(R.id.title_rightbutton).performClick();
		TextView field = (TextView) list.findViewById(R.id.searchlist_searchfield);
		assertEquals(View.VISIBLE, field.getVisibility());

		field.setText("NORWAY");
		// Filtering results arrive later, so each check waits for the expected row count with
		// headers included: one header plus one film makes 2.
		waitUntil(() -> rows(list.getListView()).size() == 2);
		// "NORWAY" matches the country in the subtitle even though the case differs.
		assertEquals(Arrays.asList("S", "Salt and Wind | Norway - Ingrid Solberg - 78 min."), rows(list.getListView()));

		field.setText("night");
		// "night" matches both "The Long Night" and "Night Shift" regardless of case, giving two
		// headers and two films.
		waitUntil(() -> rows(list.getListView()).size() == 4);
		assertEquals(Arrays.asList("L", "The Long Night | USA, Canada - Sam Porter - 112 min.",
				"N", "Night Shift | Belgium - Pieter Claes - 22 min."), rows(list.getListView()));

		// The same title-bar button closes the search; the field becomes INVISIBLE, not GONE, and
		// the full list comes back.
		list.findViewById(R.id.title_rightbutton).performClick();
		waitUntil(() -> rows(list.getListView()).size() == FILMS.size());
		assertEquals(View.INVISIBLE, field.getVisibility());
		assertEquals(FILMS, rows(list.getListView()));
	}

	/** Job 3: the Sections segment lists the tags; a tag lists its films; Films turns the list back. */
	@Test
	public void sectionsListTagsAndTagListsItsFilms() {
		SearchListActivity list = openList(R.id.buttonA);
		RadioGroup bar = (RadioGroup) list.findViewById(R.id.searchlist_segmentbar);
		bar.findViewWithTag("sections").performClick();
		waitUntil(() -> list.getListView().getCount() > 0);
		assertEquals(Arrays.asList("D", "Documentaries", "L", "Local Cinema", "M", "Main Programme", "S", "Short Films"),
				rows(list.getListView()));

		clickRow(list.getListView(), "Short Films");
		// A tag row opens a new SearchListActivity that lists that tag's films.
		SearchListActivity tag = next(list, SearchListActivity.class);
		waitUntil(() -> tag.getListView().getCount() > 0);
		assertEquals(Arrays.asList("N", "Night Shift | Belgium - Pieter Claes - 22 min.",
				"P", "Paper Birds | France - Claire Martin - 15 min.", "S", "Shorts Programme 1 | Combined programme"),
				rows(tag.getListView()));

		// The bar still belongs to the first list, which stayed under the tag screen, and
		// switching it to Films restores the full rows without waiting.
		bar.findViewWithTag("films").performClick();
		assertEquals(FILMS, rows(list.getListView()));
	}

	/** The rows a list shows, each as the texts of its visible text views joined by " | ". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(text(adapter.getView(i, null, list)));
		return rows;
	}

	/**
	 * A GONE view gives an empty string along with all its children. Empty child texts are skipped
	 * so no doubled separators appear. A view that is neither a TextView nor a ViewGroup also
	 * gives an empty string.
	 */
	static String text(View view) {
		if (view.getVisibility() == View.GONE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		String text = "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String child = text(((ViewGroup) view).getChildAt(i));
				if (child.length() > 0)
					text += (text.length() > 0 ? " | " : "") + child;
			}
		return text;
	}

	/** Clicks the row whose texts start with the given title, as a tap on it does. */
	static void clickRow(ListView list, String title) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).equals(title) || rows.get(i).startsWith(title + " | ")) {
				// Clicks a freshly built row view with its position and id, which reaches the
				// list's item click listener as a tap does.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				return;
			}
		fail("no row " + title + " in " + rows);
	}
}
