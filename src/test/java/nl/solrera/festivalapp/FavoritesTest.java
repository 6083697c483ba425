/*
 * Drives the app end to end from the main menu. It signs in a fresh account and checks that the
 * favourites list starts empty. It then opens a film's details and toggles its star, checking both
 * the star's drawable and the user record fetched from the server by token. Screens are reached
 * through the activity the previous one started, so the calls must follow the screen order: menu,
 * My Festival, favourites, then the films list and its details.
 */
package nl.solrera.festivalapp;

import static nl.solrera.festivalapp.MyFestivalAccountTest.fetch;
import static nl.solrera.festivalapp.MyFestivalAccountTest.uniqueEmail;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.activities.FilmEventDetailsActivity;
import nl.solrera.festivalapp.activities.MyFestivalActivity;
import nl.solrera.festivalapp.activities.SearchListActivity;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;

/** Job 18: favourites. */
public class FavoritesTest extends AppTestCase {

	/**
	 * The star's drawable is checked right after each click, but the server record and the
	 * favourites list are polled with waitUntil because they change later. The second click must
	 * bring back fav_grijs and remove every Uf element from the user XML.
	 */
	@Test
	public void starAddsAndRemovesServerFavouriteShownInFavouritesList() {
		MainMenu menu = startMainMenu();
		String token = signInToken(menu);
		menu.findViewById(R.id.buttonE).performClick();
		MyFestivalActivity myFestival = next(menu, MyFestivalActivity.class);

		SearchListActivity favourites = openFavourites(myFestival);
		TextView empty = favourites.findViewById(R.id.searchlist_listempty_label);
		// The label's text is read only once it is visible, so the check runs after the favourites
		// screen has shown its empty state.
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("You have no favourites yet.", empty.getText().toString());

		menu.findViewById(R.id.buttonA).performClick();
		SearchListActivity films = next(menu, SearchListActivity.class);
		waitUntil(() -> titles(films).contains("Harbour Lights"));
		// The row index comes from titles at click time, and titles reads every adapter item in
		// order, so the index matches the adapter position even with section headers in between.
		click(films.getListView(), titles(films).indexOf("Harbour Lights"));
		FilmEventDetailsActivity details = next(films, FilmEventDetailsActivity.class);
		ImageButton star = details.findViewById(R.id.film_details_favorite);
		TextView title = details.findViewById(R.id.film_details_title);
		waitUntil(() -> "Harbour Lights".equals(title.getText().toString()));
		assertEquals(View.VISIBLE, star.getVisibility());
		assertEquals(R.drawable.fav_grijs, shadowOf(star.getDrawable()).getCreatedFromResId());

		star.performClick();
		assertEquals(R.drawable.fav_goud, shadowOf(star.getDrawable()).getCreatedFromResId());
		waitUntil(() -> userXml(token).contains("<Uf><Ke>f-harbour-lights</Ke></Uf>"));
		SearchListActivity withFavourite = openFavourites(myFestival);
		// Section header items are adapter items too, so the single favourite appears as its
		// header "H" followed by the film.
		waitUntil(() -> titles(withFavourite).equals(List.of("H", "Harbour Lights")));

		star.performClick();
		assertEquals(R.drawable.fav_grijs, shadowOf(star.getDrawable()).getCreatedFromResId());
		waitUntil(() -> !userXml(token).contains("<Uf>"));
	}

	/**
	 * Signs in a new unique email with a null third argument, then reads back the token that the
	 * sign-in stored; userXml needs that token to address the server record.
	 */
	private static String signInToken(MainMenu menu) {
		MyFestivalAccountTest.signIn(menu, uniqueEmail(), null);
		return UserSettings.getUserToken(menu);
	}

	/**
	 * Position 1 of the My Festival list opens favourites, and each call starts a new
	 * SearchListActivity, which is why a fresh one is opened to see the added favourite.
	 */
	private static SearchListActivity openFavourites(MyFestivalActivity myFestival) {
		click((ListView) myFestival.findViewById(R.id.myfestival_list), 1);
		return next(myFestival, SearchListActivity.class);
	}

	private static String userXml(String token) {
		return fetch("http://api.festival.example/user/" + token);
	}

	/**
	 * Casts every adapter item, headers included, to FestivalItem and returns an empty list while
	 * no adapter is set, so waitUntil conditions can poll it safely before data arrives.
	 */
	static List<String> titles(SearchListActivity list) {
		List<String> titles = new ArrayList<String>();
		// The list has no adapter until its first data arrived.
		for (int i = 0; list.getListAdapter() != null && i < list.getListAdapter().getCount(); i++)
			titles.add(((FestivalItem) list.getListAdapter().getItem(i)).title);
		return titles;
	}
}
