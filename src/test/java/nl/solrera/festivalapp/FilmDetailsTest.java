/*
 * Checks the film details screen through the app, starting from the films list. It covers every
 * section's contents for a film and for an event, the tickets and related-film navigation, and
 * loading when the screen was left before its data arrived. It also follows the favourite star's
 * change back to the list row. Rows are read as " | "-joined strings with FilmsListTest's rows,
 * text and clickRow. Every opening of a details screen waits for the title to fill, because the
 * details arrive after the activity has started.
 */
package nl.solrera.festivalapp;

import static nl.solrera.festivalapp.FilmsListTest.clickRow;
import static nl.solrera.festivalapp.FilmsListTest.rows;
import static nl.solrera.festivalapp.FilmsListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.FilmEventDetailsActivity;
import nl.solrera.festivalapp.activities.SearchListActivity;
import nl.solrera.festivalapp.festivalobjects.AccountToken;
import nl.solrera.festivalapp.festivalobjects.FilmEvent;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;

/** Job 4: a film's details, opened from the films list. */
public class FilmDetailsTest extends AppTestCase {

	/** Subtitle, synopsis, info table, screenings, tickets link, tags, related films, media and share rows. */
	@Test
	public void showsTheFilmsDetails() {
		SearchListActivity list = openList(R.id.buttonA);
		clickRow(list.getListView(), "Harbour Lights");
		FilmEventDetailsActivity film = openDetails(list);

		assertEquals("Harbour Lights", textOf(film, R.id.film_details_title));
		assertEquals("Netherlands - Anna de Vries - 95 min.", textOf(film, R.id.film_details_subtitle));
		assertEquals("Synopsis", textOf(film, R.id.film_details_synopsis_title));
		// The synopsis is loaded as data into a WebView found by searching the decor view, so its
		// text is checked through the last loadDataWithBaseURL call.
		assertTrue(shadowOf(webView(film.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data
				.contains("A lighthouse keeper's daughter returns"));
		// text joins the visible text views of the info table in order, so labels and values
		// alternate in one string.
		assertEquals("Director | Anna de Vries | Cast | Mila Jansen | Tom Berg | Year | 2024 | Language | Dutch, English subtitles",
				text(film.findViewById(R.id.film_details_info)));
		assertEquals(Arrays.asList("Wed 29 Jan 10:00-11:35 - Grand Cinema | Harbour Lights",
				"Thu 30 Jan 14:00-15:35 - Studio 3 | Harbour Lights"), rows(list(film, R.id.film_details_screenings)));
		assertEquals(Arrays.asList("Buy tickets | Order tickets online"), rows(list(film, R.id.film_details_tickets)));
		assertEquals(Arrays.asList("Main Programme (MP)", "Local Cinema"), rows(list(film, R.id.film_details_tags)));
		assertEquals(Arrays.asList("Salt and Wind | Norway - Ingrid Solberg - 78 min."), rows(list(film, R.id.film_details_films)));
		assertEquals(Arrays.asList("Trailer", "Interview with the director", "Photos"), rows(list(film, R.id.film_details_video)));
		assertEquals(Arrays.asList("E-mail", "Facebook", "Twitter", "SMS"), rows(list(film, R.id.film_details_share)));
		// My Festival is on and nobody is logged in: no star
		assertEquals(View.INVISIBLE, film.findViewById(R.id.film_details_favorite).getVisibility());

		clickRow(list(film, R.id.film_details_tickets), "Buy tickets");
		Intent tickets = shadowOf(film).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tickets.getAction());
		// The tickets row opens a view intent on the film's page on the festival site.
		assertEquals("http://www.festival.example/films/harbour-lights", tickets.getDataString());
		clickRow(list(film, R.id.film_details_films), "Salt and Wind");
		// A related film opens another details screen started from the details screen itself.
		assertEquals("Salt and Wind", textOf(openDetails(film), R.id.film_details_title));
	}

	/** Details left before they arrived load on return. */
	@Test
	public void detailsLeftBeforeTheyArrivedLoadOnReturn() {
		SearchListActivity list = openList(R.id.buttonA);
		clickRow(list.getListView(), "Harbour Lights");
		// The intent the list started is handed to leftAndResumedBeforeTheReply from AppTestCase;
		// afterwards the title must still fill in.
		FilmEventDetailsActivity film = leftAndResumedBeforeTheReply(FilmEventDetailsActivity.class, shadowOf(list).getNextStartedActivity());
		waitUntil(() -> "Harbour Lights".equals(textOf(film, R.id.film_details_title)));
	}

	/** An event: its text is a Description; no info, tags or related films, and no tickets link when no screening is on sale. */
	@Test
	public void eventWithoutTicketsOnSaleDropsEmptySections() {
		SearchListActivity list = openList(R.id.buttonA);
		((RadioGroup) list.findViewById(R.id.searchlist_segmentbar)).findViewWithTag("events").performClick();
		clickRow(list.getListView(), "Opening Night Party");
		FilmEventDetailsActivity event = openDetails(list);

		assertEquals("Event", textOf(event, R.id.film_details_subtitle));
		assertEquals("Description", textOf(event, R.id.film_details_synopsis_title));
		assertEquals(Arrays.asList("Wed 29 Jan 19:00-22:00 - Harbour Hall | Opening Night Party"),
				rows(list(event, R.id.film_details_screenings)));
		// These sections are removed from the layout rather than hidden, so findViewById returns
		// null for each of them.
		for (int removed : new int[] { R.id.film_details_info, R.id.film_details_tickets_row, R.id.film_details_tags_row,
				R.id.film_details_films_row })
			assertNull(event.findViewById(removed));
		assertEquals(Arrays.asList("Photos"), rows(list(event, R.id.film_details_video)));
	}

	/** Logged in to My Festival, the star marks the film a favourite, and the list row's star follows on return. */
	@Test
	public void favouriteStarAndListRowFollowOnReturn() {
		MainMenu menu = startMainMenu();
		// The account is registered straight through the client, not through the screens, so the
		// list must see both the user and its rows before stars are compared.
		loginFreshAccount();
		menu.findViewById(R.id.buttonA).performClick();
		ActivityController<SearchListActivity> films = Robolectric.buildActivity(SearchListActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		SearchListActivity list = films.get();
		waitUntil(() -> ApplicationGlobals.festivalClient.user != null && list.getListView().getChildCount() > 0);
		FilmEvent item = (FilmEvent) ApplicationGlobals.festivalClient.filmEvents.itemWithKey("f-harbour-lights");
		assertEquals(R.drawable.fav_grijs, starOfRow(list, item));

		clickRow(list.getListView(), "Harbour Lights");
		// peekNextStartedActivity leaves the intent queued, so openDetails can still take it. The
		// same intent later tells receiveResult which request is being answered.
		Intent request = shadowOf(list).peekNextStartedActivity();
		// Pausing the list matches it going behind the details screen, so the later resume is the
		// point where the row's star must refresh.
		films.pause();
		FilmEventDetailsActivity film = openDetails(list);
		ImageView star = (ImageView) film.findViewById(R.id.film_details_favorite);
		assertEquals(View.VISIBLE, star.getVisibility());
		assertEquals(R.drawable.fav_grijs, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		assertEquals(R.drawable.fav_goud, shadowOf(star.getDrawable()).getCreatedFromResId());

		film.finish();
		// The finished screen's result code and intent are passed to the list for its own request
		// before the list resumes, as a return from the details screen delivers them.
		shadowOf(list).receiveResult(request, shadowOf(film).getResultCode(), shadowOf(film).getResultIntent());
		films.resume();
		// The star may change only after the resume has been handled, so it is polled rather than
		// read once.
		waitUntil(() -> starOfRow(list, item) == R.drawable.fav_goud);
	}

	private static FilmEventDetailsActivity openDetails(Activity from) {
		FilmEventDetailsActivity film = next(from, FilmEventDetailsActivity.class);
		// the screen is filled once the film's details have arrived
		waitUntil(() -> textOf(film, R.id.film_details_title).length() > 0);
		return film;
	}

	/** Registers a fresh My Festival account and keeps its token, as the register screen does. */
	private static void loginFreshAccount() {
		Context app = RuntimeEnvironment.getApplication();
		// The reply comes back through the handler, so it is captured in a one-element array that
		// both the local class and the waitUntil condition can reach.
		ServerResponse[] reply = new ServerResponse[1];
		class Reply extends ContextWrapper implements FestivalClientResponseHandler {
			Reply() {
				super(app);
			}

			public void responseReceived(ServerResponse response) {
				reply[0] = response;
			}
		}
		// System.nanoTime in the address makes each run register a different email.
		ApplicationGlobals.festivalClient.register("films" + System.nanoTime() + "@test.example", "secret", "Film fan", new Reply());
		waitUntil(() -> reply[0] != null);
		// The reply's item is cast to AccountToken, and its token, user id and badge are stored in
		// that order.
		AccountToken token = (AccountToken) reply[0].item;
		UserSettings.storeUserToken(token.token, token.userId, token.badge, app);
	}

	/** The image of the star on the list row that shows the item now. */
	private static int starOfRow(SearchListActivity list, FilmEvent item) {
		// Each row carries its item as tag, so findViewWithTag finds whichever row currently shows
		// the item.
		ImageView star = (ImageView) list.getListView().findViewWithTag(item).findViewById(R.id.festivallistitem_favorite);
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	private static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/**
	 * Depth-first search that returns the first WebView in the tree, or null when there is none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
